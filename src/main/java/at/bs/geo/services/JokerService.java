package at.bs.geo.services;

import android.widget.ImageView;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.util.Constants;

/**
 * Service class for managing the joker functionality The service bounds the
 * joker images and implements methods for disabling jokers
 */
public class JokerService {
	private BaseActivity mActivity;
	public int mJokerCount;

	private ImageView mBtnJoker50;
	private ImageView mBtnJokerTimer;
	private ImageView mBtnJokerNextQuestion;

	/**
	 * Initiates joker service with view references and joker counters
	 * 
	 * @param activity
	 *            which uses the service
	 */
	public JokerService(BaseActivity activity) {
		this.mActivity = activity;
		// starts with one count per joker; each Pressed method decrements it.
		this.mJokerCount = 3;

		// joker 50/50
		mBtnJoker50 = (ImageView) mActivity.findViewById(R.id.imageJoker50);
		// joker additional time
		mBtnJokerTimer = (ImageView) mActivity.findViewById(R.id.imageJokerTime);
		// joker skip current question
		mBtnJokerNextQuestion = (ImageView) mActivity.findViewById(R.id.imageJokerNextQuestion);

		InitJokers();
	}

	private void InitJokers() {
		// without the question timer the timer joker is unusable, so it is disabled up front,
		// which also decrements the count.
		if (!mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)) {
			JokerTimerPressed();
		}

		// disabling all jokers decrements the count up to four times, so it is reset to 0
		// afterwards instead of going negative.
		if (!mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)) {
			JokerTimerPressed();
			Joker50Pressed();
			JokerNextQuestionPressed();

			// set counter to 0, because all Jokers are disabled
			mJokerCount = 0;
		}
	}

	/**
	 * Disables the 50/50 joker and changes the joker image, decreases the joker
	 * count
	 */
	public void Joker50Pressed() {
		// change joker image to disabled
		mBtnJoker50.setImageResource(R.drawable.joker_50_disabled);
		// disable button
		mBtnJoker50.setEnabled(false);
		// setClickable(false) in addition to setEnabled stops the view from consuming clicks.
		mBtnJoker50.setClickable(false);
		// reduce joker count
		mJokerCount--;
	}

	/**
	 * Disables the timer joker and changes the joker image, decreases the joker
	 * count
	 */
	public void JokerTimerPressed() {
		// change joker image to disabled
		mBtnJokerTimer.setImageResource(R.drawable.joker_time_disabled);
		// disable button
		mBtnJokerTimer.setEnabled(false);
		mBtnJokerTimer.setClickable(false);
		// reduce joker count
		mJokerCount--;
	}

	/**
	 * Disables the next question joker and changes the joker image, decreases
	 * the joker count
	 */
	public void JokerNextQuestionPressed() {
		// change joker image to disabled
		mBtnJokerNextQuestion.setImageResource(R.drawable.joker_nextquestion_disabled);
		// disable button
		mBtnJokerNextQuestion.setEnabled(false);
		// the count is decremented on every call, so calling a Pressed method twice lowers it
		// twice.
		mBtnJokerNextQuestion.setClickable(false);
		// reduce joker count
		mJokerCount--;
	}
}
