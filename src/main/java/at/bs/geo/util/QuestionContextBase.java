package at.bs.geo.util;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.geo.data.Category;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.data.Question;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds one question of the category to each question button, easiest first, and keeps track of
 * the active button. Each button covers mLevelsPerButton difficulty levels.
 */
public abstract class QuestionContextBase {
	private Category mCategory;
	private ArrayList<ImageButton> mButtons;
	private ArrayList<TextView> mTextViews;
	private DatabaseHelper mHelper;
	/**
	 * With L levels per button, RegisterButtons gives button i the levels i·L+1 to (i+1)·L.
	 */
	private int mLevelsPerButton;

	/**
	 * Same order as mButtons: index i holds the question on button i.
	 */
	private ArrayList<Question> mQuestions = new ArrayList<Question>();
	/**
	 * Ids this context has already handed out. getQuestion never returns one of them again.
	 */
	private ArrayList<Integer> mUsedIds = new ArrayList<Integer>();
	private int mImageCount = 0;
	private int mActiveIndex = 0;

	protected QuestionContextBase(Category category, ArrayList<ImageButton> buttons, ArrayList<TextView> textViews, DatabaseHelper helper, int levelsPerButton)
	{
		mCategory = category;
		mButtons = buttons;
		mTextViews = textViews;
		mHelper = helper;
		mLevelsPerButton = levelsPerButton;
	}

	/**
	 * picks a question per button, the difficulty rising with the button; may run off the UI thread
	 */
	public void RegisterButtons() throws SQLException
	{
		ArrayList<Question> questions = new ArrayList<Question>();
		for (int i = 0; i < mButtons.size(); i++) {
			// Example: L = 3 and i = 4 give 13..15. A range with no unused question puts null on
			// that button.
			questions.add(getQuestion(i * mLevelsPerButton + 1, (i + 1) * mLevelsPerButton));
		}
		bindQuestions(questions);
	}

	/**
	 * binds the questions with the given ids to the buttons in list order
	 */
	public void RegisterButtons(ArrayList<Integer> questionIds) throws SQLException
	{
		Dao<Question, Integer> dao = mHelper.getQuestionDao();
		ArrayList<Question> questions = new ArrayList<Question>();
		for (Integer id : questionIds) {
			// These are counted as shown, like picked questions, so getQuestion skips these ids as
			// well.
			Question question = dao.queryForId(id);
			countDisplay(question);
			questions.add(question);
		}
		bindQuestions(questions);
	}

	public ArrayList<Question> GetQuestions()
	{
		return mQuestions;
	}

	/**
	 * @return the button of the current question, null after the last one
	 */
	public ImageButton GetActiveButton()
	{
		return mActiveIndex < mButtons.size() ? mButtons.get(mActiveIndex) : null;
	}

	/**
	 * activates the following button; returns it, or null after the last button
	 */
	public ImageButton SetNextButtonActive()
	{
		mActiveIndex++;
		if (mActiveIndex >= mButtons.size())
			return null;
		setButtonState(mActiveIndex, true);
		return mButtons.get(mActiveIndex);
	}

	/**
	 * replaces the question by another unused one of the same difficulty, also on its button
	 * @return the new question, null if none is left
	 */
	public Question GetNewQuestion(Question question) throws SQLException
	{
		Question newQuestion = getQuestion(question.difficulty, question.difficulty);
		// indexOf uses equals. If the old question is not bound, the new one is still counted and
		// returned but bound to no button.
		int index = mQuestions.indexOf(question);
		if (newQuestion != null && index >= 0) {
			mQuestions.set(index, newQuestion);
			((ButtonTag)mButtons.get(index).getTag()).question = newQuestion;
		}
		return newQuestion;
	}

	/**
	 * the least shown unused question of the category within the difficulty range; its display
	 * count is raised. Image questions stop at MAX_IMAGE_QUESTION_COUNT.
	 */
	public Question getQuestion(int low, int high) throws SQLException
	{
		Dao<Question, Integer> dao = mHelper.getQuestionDao();
		QueryBuilder<Question, Integer> builder = dao.queryBuilder();
		Where<Question, Integer> where = builder.where();
		where.eq("category_id", mCategory.id);
		where.between("difficulty", low, high);
		// where.and(clauses) joins that many clauses from the stack, so this count must match
		// every clause added here. The or() counts as one.
		int clauses = 2;
		// An empty id list adds no clause and so must not be counted.
		if (!mUsedIds.isEmpty()) {
			where.notIn("id", mUsedIds);
			clauses++;
		}
		// A null image and an empty image both count as a question without an image.
		if (mImageCount >= Constants.MAX_IMAGE_QUESTION_COUNT) {
			where.or(where.isNull("image"), where.eq("image", ""));
			clauses++;
		}
		where.and(clauses);
		builder.orderBy("displayCount", true);
		// Ties in displayCount are broken at random, so equally shown questions rotate.
		builder.orderByRaw("RANDOM()");
		builder.limit(1L);

		List<Question> questions = dao.query(builder.prepare());
		if (questions.isEmpty())
			return null;
		Question question = questions.get(0);
		// The raised count is saved right away, even if the question is replaced later.
		countDisplay(question);
		return question;
	}

	private void countDisplay(Question question) throws SQLException
	{
		question.displayCount++;
		mHelper.getQuestionDao().update(question);
		mUsedIds.add(question.id);
		// Counts toward MAX_IMAGE_QUESTION_COUNT for the rest of this context's lifetime.
		if (question.hasImage())
			mImageCount++;
	}

	/**
	 * sets the tags at once; the images are set on the UI thread, first button active
	 */
	private void bindQuestions(ArrayList<Question> questions)
	{
		// The list must not be longer than mButtons. Buttons past its end keep their old tags.
		mQuestions = questions;
		mActiveIndex = 0;
		// Tags are set on the calling thread before the image update is posted. The post below
		// needs at least one button whose context is an Activity.
		for (int i = 0; i < questions.size(); i++) {
			ButtonTag tag = (ButtonTag)mButtons.get(i).getTag();
			tag.question = questions.get(i);
			tag.questionContext = this;
		}
		((Activity)mButtons.get(0).getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mButtons.size(); i++) {
					// Only the first button starts active. SetNextButtonActive enables the others
					// one by one.
					setButtonState(i, i == 0);
				}
			}
		});
	}

	private void setButtonState(int index, boolean active)
	{
		ImageButton button = mButtons.get(index);
		button.setEnabled(active);
		button.setImageResource(getImageId(button, active));
		// Text views are optional per button. A shorter list leaves the remaining buttons without
		// one.
		if (index < mTextViews.size())
			mTextViews.get(index).setEnabled(active);
	}

	private int getImageId(ImageButton button, boolean active)
	{
		ButtonType type = ((ButtonTag)button.getTag()).buttonType;
		String name = active ? Constants.QUESTION_IMAGE_ACTIVE : Constants.QUESTION_IMAGE_INACTIVE;
		// The two special types replace the plain image. The last-question check runs after this
		// one, so it wins if both apply.
		if (type == ButtonType.SecondToLastQuestion)
			name = active ? Constants.QUESTION_2NDLAST_ACTIVE : Constants.QUESTION_2NDLAST_INACTIVE;
		if (type == ButtonType.LastQuestion)
			name = active ? Constants.QUESTION_LAST_ACTIVE : Constants.QUESTION_LAST_INACTIVE;
		return button.getResources().getIdentifier(name, "drawable", button.getContext().getPackageName());
	}
}
