/*
 * Shows a fixed list of questions one after another on a question screen, for taking screenshots.
 * onCreate sets up the Google API helper and a QuestionService, passing this activity as both of
 * its arguments, then calls startQuestion. startQuestion loads the question for the current index
 * from the database through GetQuestion and hands it to the service. ProcessQuestionResult, the
 * IQuestionFinished callback, stops the timer, dismisses images and calls startQuestion again. The
 * index wraps to zero after the last id, so the list repeats for as long as results keep arriving.
 */
package at.bs.geo.activity.screenshot;

import android.os.Bundle;
import android.view.View;

import at.bs.geo.R;
import at.bs.geo.data.Question;
import at.bs.geo.events.IQuestionFinished;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.services.QuestionService;
import at.bs.geo.services.UpdateReminderService;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenshotMainActivity extends BaseGoogleAPIActivity implements IQuestionFinished {

	/**
	 * Position in mQuestionsToDisplay of the question startQuestion shows next.
	 */
	private int mCurrentQuestionIndex = 0;
	/**
	 * Ids are looked up with GetQuestion; an id with no matching row shows nothing, and since no
	 * answer then arrives the sequence stops there.
	 */
	private ArrayList<Integer> mQuestionsToDisplay = new ArrayList<Integer>(Arrays.asList(1023, 4658, 4924, 4278, 4704, 100002, 104440, 104486, 103967, 104833));
	private QuestionService mQuestionService;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot_question);
		// This method sets the Default View of this Activity's Window.
		
		UpdateReminderService.loadLatestVersionNumber(this);
		
		// initialize the Google API services
		googleApiService.Init(this, settings, true, false, false);
		
		// Must exist before startQuestion runs, because startQuestion hands the loaded question to
		// this service.
		mQuestionService = new QuestionService(this, this);
		
		startQuestion();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		googleApiService.handleOnStart();
	}
	
	/**
	 * Passes the clicked view straight to the question service, which owns the answer handling.
	 */
	public void OnAnswerClick(View view) {
		mQuestionService.OnAnswerClick(view);
	}
	
	private void startQuestion() {
		try {
			Question currentQuestion = GetQuestion(mQuestionsToDisplay.get(mCurrentQuestionIndex));
			if (currentQuestion != null) {
				mQuestionService.InitQuestion(currentQuestion, null);
				mQuestionService.startQuestion();
			}
			
			// The index moves on even when no question was found. With ten ids, index 9 goes back
			// to 0. If GetQuestion throws, the index stays where it was.
			if (mCurrentQuestionIndex + 1 < mQuestionsToDisplay.size()) {
				mCurrentQuestionIndex++;
			} else {
				mCurrentQuestionIndex = 0;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void ProcessQuestionResult(int answerResult, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId) {
		// The running question is torn down before startQuestion begins the next one.
		mQuestionService.stopTimer();
		mQuestionService.dismissImages();
		
		startQuestion();
	}

	/**
	 * Queries the id column for the given value and returns the first row. It returns null when
	 * the query finds nothing.
	 */
	private Question GetQuestion(int id) throws SQLException {
		Dao<Question, Integer> questionDao = getHelper().getQuestionDao();
		QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
		queryBuilder.where().eq("id", id);
		queryBuilder.limit(5L);
		
		List<Question> questions = questionDao.query(queryBuilder.prepare());
		if (questions.size() > 0) {
			return questions.get(0);
		}
		return null;
	}
}
