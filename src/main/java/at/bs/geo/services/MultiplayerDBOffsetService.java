/*
 * Looks up one question row by id through the activity's ORMLite helper and relates answer ids
 * stored with a match to those in the current question table. getAnswerIdOffset gives the shift
 * between the two, and isPlayersAnswer uses that shift to decide whether a player's stored answer
 * id names the current correct answer.
 */
package at.bs.geo.services;

import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.Question;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MultiplayerDBOffsetService {
	private BaseActivity mContext;
	
	public MultiplayerDBOffsetService(BaseActivity context)
	{
		this.mContext = context;
	}
	
	public Question getQuestionById(int id) throws SQLException
	{
		Dao<Question, Integer> questionDao = mContext.getHelper().getQuestionDao();

		QueryBuilder<Question, Integer> builderQuestion = questionDao.queryBuilder();
		Where<Question, Integer> where = builderQuestion.where();
		where.eq("id", id);

		builderQuestion.orderBy("displayCount", true);
		builderQuestion.limit(1l);

		List<Question> questions = questionDao.query(builderQuestion.prepare());

		if (questions.size() > 0)
			return questions.get(0);
		return null;
	}
	
	public int getAnswerIdOffset(int currentAnswerId, int storedAnswerId)
	{
		return currentAnswerId - storedAnswerId;
	}
	
	/**
	 * Example: stored correct id 10 and current correct id 15 give offset 5; a stored player
	 * answer of 10 matches since 10 + 5 = 15, and because the offset is positive, a player answer
	 * of 15 matches too.
	 */
	public boolean isPlayersAnswer(int questionAnswerId, int playerShiftedAnswerId, int answerIdOffset)
	{
		if (questionAnswerId == playerShiftedAnswerId + answerIdOffset) //player answer matches current questions db offset
			return true;
		if (answerIdOffset > 0 && questionAnswerId == playerShiftedAnswerId) //positive offset and player answer equals the current db answer
			return true;
		return false;
	}
}
