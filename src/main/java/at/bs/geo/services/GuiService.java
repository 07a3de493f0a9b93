package at.bs.geo.services;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.widget.ImageButton;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.Category;
import at.bs.geo.data.multiplayer.Question;
import at.bs.geo.util.ButtonHelper;
import at.bs.geo.util.ButtonTag;
import at.bs.geo.util.ButtonType;
import at.bs.geo.util.Constants;
import at.bs.geo.util.QuestionContext;
import at.bs.geo.util.QuestionContextBase;
import at.bs.geo.util.QuestionContextMultiplayer;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * service class for managing the gui activities
 */
public class GuiService {
	private BaseActivity mActivity;
	private EncryptionService mEncService;
	public QuestionContextBase mQuestionContext;
	
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * runs on the UI thread via runOnUiThread; a failed dismiss is only logged, and the field is
	 * cleared in finally so a second call is a no-op.
	 */
	private Runnable dismissProgressDialog = new Runnable() {
		@Override
		public void run() {
			if (m_ProgressDialog != null) {
				try {
					m_ProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					m_ProgressDialog = null;
				}
			}
		}
	};
	
	/**
	 * initiates the service 
	 * @param activity which uses the service
	 */
	public GuiService(BaseActivity activity)
	{
		this.mActivity = activity;
		// the encryption service is built with an empty key and shared with every question context
		// this service creates.
		this.mEncService = new EncryptionService("");
	}
	
	/**
	 * initiates button listener objects which are necessary for gameplay
	 * @throws SQLException exception thrown if buttons could not be initialized
	 */
	public void InitButtons(String language) throws SQLException
	{
		ButtonHelper helper = new ButtonHelper(mActivity);
		Category category = LoadCategory(language);
		
		// replaces any earlier context, so InitQuestions must be called after this to register the
		// new buttons.
		this.mQuestionContext = new QuestionContext(category, helper.GetButtons(), helper.GetButtonTextViews(), mActivity.getHelper(), mEncService);
	}
	
	public void InitButtonsMultiplayer(String language) throws SQLException
	{
		ButtonHelper helper = new ButtonHelper(mActivity);
		Category category = LoadCategory(language);
		
		// same as InitButtons but wires the multiplayer button set and a multiplayer question
		// context.
		this.mQuestionContext = new QuestionContextMultiplayer(category, helper.GetMultiplayerButtons(), helper.GetMultiplayerButtonTextViews(), mActivity.getHelper(), mEncService);
	}
	
	/**
	 * binds the questions to the buttons and dismisses the progress dialog
	 * @throws SQLException exception thrown if questions could not be selected
	 */
	public void InitQuestions() throws SQLException
	{
		mQuestionContext.RegisterButtons();
		// dismissal is posted to the UI thread because this may be called from a background worker
		// while the dialog is showing.
		mActivity.runOnUiThread(dismissProgressDialog);
	}
	
	/**
	 * registers the buttons with the given question ids, in list order, instead of letting the
	 * context choose questions.
	 */
	public void InitQuestions(ArrayList<Question> questions) throws SQLException
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		for(Question q: questions)
		{
			ids.add(q.id);
		}
		
		mQuestionContext.RegisterButtons(ids);
		mActivity.runOnUiThread(dismissProgressDialog);
	}
	
	/**
	 * creates and shows the progress dialog, which is displayed while preparing the game 
	 */
	public void ShowProgressDialog()
	{
		// the dialog is indeterminate and stays until dismissProgressDialog runs; calling this twice loses the
		// first dialog reference.
		m_ProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.please_wait), mActivity.getString(R.string.preparing_game), true);
	}
	
	/**
	 * sets the image to the button according to the button state
	 * @param button that should be set
	 * @param btnTag tag of the button that is changed
	 * @param answerCorrect indicates if the questions that was assigned to the button was answered correctly
	 */
	public void setButtonImage(ImageButton button, ButtonTag btnTag, boolean answerCorrect)
	{
		int resourceId = GetButtonResourceId(btnTag, answerCorrect);
		button.setImageBitmap(BitmapService.decodeResource(mActivity.getResources(), resourceId));
	}
	
	/**
	 * resets the image of the button to the original state
	 * @param button that should be reset
	 */
	public void resetButtonImage(ImageButton button)
	{
		// a button without a ButtonTag falls back to the regular active image.
		ButtonTag btnTag = (ButtonTag)button.getTag();
		int resourceId = GetButtonOriginalResourceId(btnTag);
		button.setImageBitmap(BitmapService.decodeResource(mActivity.getResources(), resourceId));
	}
	
	/**
	 * maps the button type to its active drawable name and resolves it by name at runtime;
	 * getIdentifier returns 0 if the drawable is missing.
	 */
	private int GetButtonOriginalResourceId(ButtonTag tag)
	{
		Resources res = mActivity.getResources();
		String packName = mActivity.getPackageName();
		
		if (tag == null) return res.getIdentifier(Constants.QUESTION_IMAGE_ACTIVE, "drawable", packName);
		if (tag.buttonType == ButtonType.SecondToLastQuestion) return res.getIdentifier(Constants.QUESTION_2NDLAST_ACTIVE, "drawable", packName);
		if (tag.buttonType == ButtonType.LastQuestion) return res.getIdentifier(Constants.QUESTION_LAST_ACTIVE, "drawable", packName);
		return res.getIdentifier(Constants.QUESTION_IMAGE_ACTIVE, "drawable", packName);
	}
	
	/**
	 * chooses the correct or wrong drawable per button type; null tag yields the active image
	 * regardless of the answer.
	 */
	private int GetButtonResourceId(ButtonTag tag, boolean corr)
	{
		Resources res = mActivity.getResources();
		String packName = mActivity.getPackageName();
		
		if (tag == null) return res.getIdentifier(Constants.QUESTION_IMAGE_ACTIVE, "drawable", packName);
		if (tag.buttonType == ButtonType.SecondToLastQuestion)
		{
			if (corr) return res.getIdentifier(Constants.QUESTION_2NDLAST_CORRECT, "drawable", packName);
			else return res.getIdentifier(Constants.QUESTION_2NDLAST_WRONG, "drawable", packName);
		}
		if (tag.buttonType == ButtonType.LastQuestion)
		{
			if (corr) return res.getIdentifier(Constants.QUESTION_LAST_CORRECT, "drawable", packName);
			else return res.getIdentifier(Constants.QUESTION_LAST_WRONG, "drawable", packName);
		}
		
		if (corr) return res.getIdentifier(Constants.QUESTION_IMAGE_CORRECT, "drawable", packName);
		else return res.getIdentifier(Constants.QUESTION_IMAGE_WRONG, "drawable", packName);
	}
	
	/**
	 * loads the category of the given language from database
	 * @return category of the given language
	 * @throws SQLException exception is thrown if the category could not be loaded
	 */
	private Category LoadCategory(String language) throws SQLException
	{
		// at least one category must exist for the language, otherwise get(0) throws
		// IndexOutOfBoundsException.
		Dao<Category, Integer> categoryDao = mActivity.getHelper().getCategoryDao();
		
		QueryBuilder<Category, Integer> builder = categoryDao.queryBuilder();
		Where<Category, Integer> where = builder.where();
		where.eq("language", language);
		
		// if several categories match, only the first returned row is used.
		List<Category> categories = categoryDao.query(builder.prepare());
		return categories.get(0);
	}
}
