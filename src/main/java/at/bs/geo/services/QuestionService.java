package at.bs.geo.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.Answer;
import at.bs.geo.data.Question;
import at.bs.geo.events.IQuestionFinished;
import at.bs.geo.util.Constants;
import at.bs.geo.util.QuestionContextBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs one question on the question page: answers, optional countdown, evaluation and jokers.
 * The chosen answer is evaluated after SETTINGS_ANSWER_EVALUATION_DURATION seconds; the result
 * stays SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION seconds before the listener gets it.
 */
public class QuestionService {
	/**
	 * Also the progress bar maximum at the start of each question.
	 */
	private static final int QUESTION_SECONDS = 30;
	private static final int TIMER_JOKER_SECONDS = 30;

	private BaseActivity mActivity;
	private IQuestionFinished mListener;
	/**
	 * Main looper, so ticks, evaluations and results all run on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private TextView mQuestionText;
	private ImageView mQuestionImage;
	private TextView mTimerText;
	private ProgressBar mTimerProgress;
	private Button[] mAnswerButtons;

	private Question mQuestion;
	private QuestionContextBase mQuestionContext;
	private int mSecondsLeft;
	private boolean mUseTimer;
	private boolean mRunning = false;

	/**
	 * counts the time down once a second; at 0 the question counts as wrong with no answer
	 */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Decrements before showing, so 1 s after the start the display reads 29, and
			// evaluate(null) runs on the 30th tick with 0 left.
			mSecondsLeft--;
			showTime();
			if (mSecondsLeft > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				evaluate(null);
			}
		}
	};

	public QuestionService(BaseActivity activity, IQuestionFinished listener)
	{
		mActivity = activity;
		mListener = listener;
		mQuestionText = (TextView)activity.findViewById(R.id.textQuestion);
		mQuestionImage = (ImageView)activity.findViewById(R.id.imageQuestion);
		mTimerText = (TextView)activity.findViewById(R.id.textTimer);
		mTimerProgress = (ProgressBar)activity.findViewById(R.id.progressTimer);
		mAnswerButtons = new Button[] {
				(Button)activity.findViewById(R.id.btnAnswer1), (Button)activity.findViewById(R.id.btnAnswer2),
				(Button)activity.findViewById(R.id.btnAnswer3), (Button)activity.findViewById(R.id.btnAnswer4) };
	}

	/**
	 * fills the question page; the context is null on the screenshot screen (no next question joker)
	 */
	public void InitQuestion(Question question, QuestionContextBase questionContext)
	{
		// Drops any tick, evaluation or result still pending from the previous question.
		stopTimer();
		mQuestionContext = questionContext;
		showQuestion(question);
	}

	private void showQuestion(Question question)
	{
		mQuestion = question;
		mQuestionText.setText(question.value);

		int imageId = 0;
		if (question.hasImage())
			imageId = mActivity.getResources().getIdentifier(question.image, "drawable", mActivity.getPackageName());
		// Id 0 clears the image; INVISIBLE rather than GONE keeps its space, so the buttons do not
		// move.
		mQuestionImage.setImageResource(imageId);
		mQuestionImage.setVisibility(imageId != 0 ? View.VISIBLE : View.INVISIBLE);

		// The shuffle works on a copy, so the question's own answer order is kept. The question
		// needs at least four answers, and only the first four after the shuffle are shown.
		ArrayList<Answer> answers = new ArrayList<Answer>(question.answers);
		Collections.shuffle(answers);
		for (int i = 0; i < mAnswerButtons.length; i++) {
			Button button = mAnswerButtons[i];
			button.setTag(answers.get(i));
			button.setText(answers.get(i).value);
			button.setBackgroundResource(R.drawable.button_normal);
			button.setEnabled(true);
			// Buttons hidden by the 50 joker are shown again.
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * opens the question for answers and starts the countdown if SETTINGS_USE_QUESTIONTIMER is on
	 */
	public void startQuestion()
	{
		mRunning = true;
		mUseTimer = mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER);
		// Without the timer, 0 seconds left is what the listener receives.
		mSecondsLeft = mUseTimer ? QUESTION_SECONDS : 0;
		// Resets a maximum the timer joker may have raised.
		mTimerProgress.setMax(QUESTION_SECONDS);
		mTimerText.setVisibility(mUseTimer ? View.VISIBLE : View.GONE);
		mTimerProgress.setVisibility(mUseTimer ? View.VISIBLE : View.GONE);
		showTime();
		if (mUseTimer)
			mHandler.postDelayed(mTick, 1000);
	}

	private void showTime()
	{
		mTimerText.setText(String.valueOf(mSecondsLeft));
		mTimerProgress.setProgress(mSecondsLeft);
	}

	/**
	 * locks the clicked answer in; it is evaluated after the evaluation duration
	 */
	public void OnAnswerClick(View view)
	{
		// Only the first click counts; clicks after a timeout or stopTimer are ignored too.
		if (!mRunning)
			return;
		mRunning = false;
		// Only the tick is removed, so mSecondsLeft stays at its value at the click and is
		// reported with the result.
		mHandler.removeCallbacks(mTick);
		for (Button button : mAnswerButtons) {
			button.setEnabled(false);
		}
		view.setBackgroundResource(R.drawable.button_pressed);

		final Answer answer = (Answer)view.getTag();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				evaluate(answer);
			}
		}, mActivity.readUserSettingsInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION) * 1000L);
	}

	/**
	 * marks the given answer (null = time ran out) right or wrong, the correct one per
	 * SETTINGS_DISPLAY_CORRECT_ANSWER, and reports the result after the display duration
	 */
	private void evaluate(Answer answer)
	{
		mRunning = false;
		boolean showCorrect = mActivity.readUserSettingsBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER);
		for (Button button : mAnswerButtons) {
			button.setEnabled(false);
			Answer buttonAnswer = (Answer)button.getTag();
			boolean correct = Boolean.TRUE.equals(buttonAnswer.isCorrect);
			// Compares against the button tag by identity; a null answer matches no button, so on
			// timeout none is marked as chosen.
			if (buttonAnswer == answer) {
				button.setBackgroundResource(correct ? R.color.answer_correct : R.color.answer_wrong);
			} else if (correct && showCorrect) {
				button.setBackgroundResource(R.color.answer_correct);
			}
		}

		// A timeout counts as wrong and reports MULTIPLAYER_NOANSWER_GIVEN as the given answer id.
		final int result = answer != null && Boolean.TRUE.equals(answer.isCorrect) ? Constants.ANSWER_CORRECT : Constants.ANSWER_WRONG;
		final int givenAnswerId = answer != null ? answer.id : Constants.MULTIPLAYER_NOANSWER_GIVEN;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mSecondsLeft and the ids are read when the result is sent, not when it was
				// evaluated.
				mListener.ProcessQuestionResult(result, mSecondsLeft, givenAnswerId, getCorrectAnswerId(), getQuestionId());
			}
		}, mActivity.readUserSettingsInt(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION) * 1000L);
	}

	/**
	 * stops the countdown and drops a pending evaluation or result
	 */
	public void stopTimer()
	{
		mRunning = false;
		// A null token removes every pending tick, evaluation and result on this handler.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void dismissImages()
	{
		// Drops the reference to the question image's drawable.
		mQuestionImage.setImageDrawable(null);
	}

	/**
	 * hides two wrong answers of the open question
	 */
	public boolean Use50Joker()
	{
		if (!mRunning)
			return false;
		int hidden = 0;
		for (Button button : mAnswerButtons) {
			// Hides the first two wrong answers in button order; after the shuffle these vary.
			// Returns true even if fewer than two wrong answers exist.
			if (hidden < 2 && !Boolean.TRUE.equals(((Answer)button.getTag()).isCorrect)) {
				button.setVisibility(View.INVISIBLE);
				hidden++;
			}
		}
		return true;
	}

	/**
	 * adds TIMER_JOKER_SECONDS to a running countdown
	 */
	public boolean UseTimerJoker()
	{
		// Fails after an answer or when no countdown is running.
		if (!mRunning || !mUseTimer)
			return false;
		mSecondsLeft += TIMER_JOKER_SECONDS;
		// The bar maximum grows so it can show the extra time: 12 left + 30 = 42, so the max
		// becomes 42.
		if (mSecondsLeft > mTimerProgress.getMax())
			mTimerProgress.setMax(mSecondsLeft);
		showTime();
		return true;
	}

	/**
	 * swaps the open question for another of the same difficulty; the countdown goes on
	 */
	public boolean UseNextQuestionJoker()
	{
		// Unavailable without a context, as on the screenshot screen, and after an answer.
		if (!mRunning || mQuestionContext == null)
			return false;
		try {
			Question question = mQuestionContext.GetNewQuestion(mQuestion);
			if (question == null)
				return false;
			// The tick is not touched, so the countdown goes on; mRunning stays true and all four
			// buttons are enabled again.
			showQuestion(question);
			return true;
		} catch (SQLException e) {
			Log.e(Constants.LOG_NAME, e.toString());
			return false;
		}
	}

	public int getCorrectAnswerId()
	{
		return mQuestion.getCorrectAnswerId();
	}

	public int getQuestionId()
	{
		return mQuestion.id;
	}
}
