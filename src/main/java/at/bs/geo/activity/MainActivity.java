/*
 * Runs one single-player quiz game. The player taps question buttons on an overview, answers in a
 * question view that flips in, and builds a score until a wrong answer or the fifteenth counted
 * answer leads to an offered bonus question and then the end dialog. QuestionService handles each
 * question and reports back through ProcessQuestionResult. The score, the question count, the
 * reward-video count and the last clicked ButtonTag are state shared by that callback, the dialogs
 * and the rewarded-video listener methods. After a wrong answer, one rewarded video may grant a
 * retry on a fresh question; otherwise showBonusQuestion, whose outcome doubles or halves the
 * score, leads into showFinishedDialog, which stores the score locally and on the Google
 * leaderboard.
 */
package at.bs.geo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.controls.MyViewFlipper;
import at.bs.geo.data.Question;
import at.bs.geo.data.ScoreEntry;
import at.bs.geo.events.IQuestionFinished;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.playservices.GoogleAPIConstants;
import at.bs.geo.services.BillingService;
import at.bs.geo.services.DialogService;
import at.bs.geo.services.FirebaseAnalyticsService;
import at.bs.geo.services.GuiService;
import at.bs.geo.services.JokerService;
import at.bs.geo.services.LanguageService;
import at.bs.geo.services.QuestionService;
import at.bs.geo.services.UpdateReminderService;
import at.bs.geo.util.ButtonHelper;
import at.bs.geo.util.ButtonTag;
import at.bs.geo.util.Constants;
import at.bs.geo.util.QuestionContextBase;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.j256.ormlite.dao.Dao;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import java.sql.SQLException;
import java.util.Date;

public class MainActivity extends BaseGoogleAPIActivity implements IQuestionFinished, RewardedVideoAdListener {

    private TextView mScoreView;
    private TextView mJokerCountView;
    /**
     * Tag of the last question button tapped. It is read again when the answer comes back, when
     * the bonus question picks its context and when a rewarded retry swaps in a new question.
     */
    private ButtonTag mClickedButtonTag;
    private Runnable loadQuestions;
    /**
     * Running score. AddScore raises it for each correct answer, and CalculateBonusScore doubles
     * or halves it once.
     */
    private Integer mScore = 0;
    /**
     * Answers that count toward the bonus offer. Every result raises it, and a granted rewarded
     * retry lowers it by one.
     */
    private Integer mQuestionCount = 0;
    /**
     * Rewards granted in this game. Once it is above zero, no further video is offered, and a
     * closed video no longer opens the bonus dialog.
     */
    private Integer mRewardVideoCount = 0;
    /**
     * Set from the moment the reward-video dialog opens until the video closes or the offer is
     * declined.
     */
    private boolean mRewardVideoPlaying = false;
    /**
     * Overview or question mode. It switches with every flip, and showBackDialog chooses its
     * dialog by it.
     */
    private Integer mGameDisplayMode;

    /**
     * Guards initAds so the banner and interstitial are built once. It stays false for PRO buyers,
     * so their check runs again on each resume.
     */
    private Boolean mAdsInit = false;
    /**
     * Set when a question or the bonus question starts and cleared when its result arrives, so
     * taps in between are ignored.
     */
    private Boolean mQuestionInProgress = false;
    /**
     * Set only when the bonus question is accepted. The next result then goes to the bonus branch,
     * which opens the end dialog.
     */
    private Boolean mIsBonusQuestion = false;

    private QuestionService mQuestionService;
    private GuiService mGuiService;
    private LanguageService mLanguageService;
    private JokerService mJokerService;
    private DialogService mDialogService;
    private FirebaseAnalyticsService mFirebaseAnalyticsService;
    private BillingService mBillingService;

    private MyViewFlipper mFlip;
    private MyViewFlipper mFlipJoker;
    private EditText userNameEditText;

    private AdView adView;

    private InterstitialAd mInterstitialAd;

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init MobileAds for rewarded video ads
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_game_id));

        //Check for new update
        UpdateReminderService.loadLatestVersionNumber(this);

        //Init rewarded video ads
        initRewardedVideo();
        // The first rewarded video is requested at once so it may be loaded by the time a wrong
        // answer offers it. Later ones are requested when a video closes.
        requestNewRewardedVideo();

        googleApiService.Init(this, settings, true, false, false);

        //Init services
        mQuestionService = new QuestionService(this, this);
        mGuiService = new GuiService(this);
        mLanguageService = new LanguageService(this);
        mJokerService = new JokerService(this);
        mDialogService = new DialogService(this);
        mFirebaseAnalyticsService = new FirebaseAnalyticsService(this);
        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_SP_GAME_STARTED);
        mBillingService = new BillingService(this);
        // Bound here and unbound in onDestroy. The hasPRO checks in the ad methods ask this
        // service.
        mBillingService.bindService();

        // A game starts on the overview, so a first back press offers to leave the game.
        mGameDisplayMode = Constants.GameDisplayModeOverview;

        // These lookups must come after setContentView, which loads the layout the views live in.
        mScoreView = (TextView)findViewById(R.id.tbScore);
        mScoreView.setText(mScore.toString());

        mJokerCountView = (TextView)findViewById(R.id.tbJokerCount);
        // Runs after mJokerService is created, because setJokerCount reads its count.
        setJokerCount();

        mFlip = (MyViewFlipper)findViewById(R.id.flip);
        mFlipJoker = (MyViewFlipper)findViewById(R.id.flipJoker);

        // Buttons are built for the current question language before the questions load. A failure
        // is only printed, and the activity goes on.
        try {
            mGuiService.InitButtons(mLanguageService.getQuestionLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Question loading runs on its own thread so the UI thread stays free to show the progress
        // dialog started below. Errors are only printed.
        loadQuestions = new Runnable() {
            @Override
            public void run() {
                try {
                    mGuiService.InitQuestions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread loadQuestionsThread = new Thread(null, loadQuestions, "LoadQuestionBackGround");
        loadQuestionsThread.start();

        mGuiService.ShowProgressDialog();
    }

    /**
     * Maps the integer resource adBannerSize to an AdMob size: 1 gives BANNER, 2 gives FULL_BANNER
     * and 3 gives LEADERBOARD. Any other value, such as 0, falls back to BANNER and logs a
     * warning.
     */
    private AdSize getBannerSize(){
        int adBannerSize = getResources().getInteger(R.integer.adBannerSize);
        AdSize adSize;
        switch (adBannerSize){
            case 1:
                adSize = AdSize.BANNER;
                break;
            case 2:
                adSize = AdSize.FULL_BANNER;
                break;
            case 3:
                adSize = AdSize.LEADERBOARD;
                break;
            default:
                adSize = AdSize.BANNER;
                Log.w("GeoQuiz", "No AdSize specified");
                break;
        }
        return adSize;
    }

    /**
     * Called on every resume. It adds the banner to adLayout and starts its load, and it creates
     * the interstitial without loading it; requestNewInterstitial does that next in onResume. PRO
     * buyers instead get the title text shown and no ads.
     */
    public void initAds(){
        if(mAdsInit){
            return;
        }
        if(mBillingService.hasPRO()){
            TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
            titleTextView.setVisibility(View.VISIBLE);
            return;
        }
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_id_banner));
        adView.setAdSize(getBannerSize());

        PercentRelativeLayout adLayout = (PercentRelativeLayout)findViewById(R.id.adLayout);

        adLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_game_over));

        mInterstitialAd.setAdListener(new AdListener () {

            @Override
            public void onAdClosed () {
            }

        });
        mAdsInit = true;
    }

    /**
     * Loads an interstitial for showInterstitialAd to use later. It does nothing for PRO buyers or
     * before initAds has created the interstitial, and it adds AdColony network extras only on API
     * level 14 and up.
     */
    public void requestNewInterstitial() {
        if(mBillingService.hasPRO()) {
            return;
        }

        if (mInterstitialAd != null) {
            AdRequest.Builder adBuilder = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID");

            if (Build.VERSION.SDK_INT >= 14) {
                adBuilder.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
            }

            AdRequest adRequest = adBuilder.build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Takes the shared rewarded-video instance and makes this activity its listener, so the reward
     * callbacks below receive its events. requestNewRewardedVideo needs this to have run first.
     */
    public void initRewardedVideo(){
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void requestNewRewardedVideo(){
        mRewardedVideoAd.loadAd(getString(R.string.ad_id_rewarded_video), new AdRequest.Builder().build());
    }

    /**
     * The banner and rewarded video are paused before super.onPause. Chartboost is told of each
     * lifecycle step in this method and the ones that follow.
     */
    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // initAds must come first because it creates the interstitial that requestNewInterstitial
        // loads.
        initAds();
        requestNewInterstitial();
        if(adView != null) {
            adView.resume();
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        Chartboost.onResume(this);
    }

    /**
     * Releases the banner, the rewarded video and the billing binding. The banner is null-checked
     * because it is never built for PRO buyers.
     */
    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
        Chartboost.onDestroy(this);
        if(mBillingService != null){
            mBillingService.unbindService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        googleApiService.handleOnStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    /**
     * Handles a tap on an overview question button. The tap is ignored unless the button's
     * ButtonTag carries both a question and a context. Otherwise it keeps the tag, prepares the
     * question, flips to the question view and starts the question; the result returns through
     * ProcessQuestionResult.
     */
    public void onQuestionClick(View v) {
        if(mQuestionInProgress){
            return;
        }
        mClickedButtonTag = (ButtonTag)((ImageButton)v).getTag();
        if(mClickedButtonTag == null)
            return;
        Question question = mClickedButtonTag.question;
        if(question == null)
            return;
        QuestionContextBase questionContext = mClickedButtonTag.questionContext;
        if(questionContext == null){
            return;
        }

        // Set before anything else starts, so a second tap during the flip is ignored.
        mQuestionInProgress = true;

        mFlip.setInAnimation(this, R.anim.push_up_in);
        mFlip.setOutAnimation(this, R.anim.push_up_out);

        mQuestionService.InitQuestion(question, questionContext);

        mFlip.showNext();
        mGameDisplayMode = Constants.GameDisplayModeQuestion;

        // The joker flipper moves in step with the main flipper; the null check guards a layout
        // without it.
        if(mFlipJoker != null){
            mFlipJoker.showNext();
        }

        mQuestionService.startQuestion();
    }

    /**
     * Forwards answer taps to QuestionService, which reports the outcome back through
     * ProcessQuestionResult.
     */
    public void OnAnswerClick(View v)
    {
        mQuestionService.OnAnswerClick(v);
    }

    /**
     * Called by QuestionService when a question ends, and by the back dialog with a wrong answer
     * and zero seconds left. It clears the in-progress flag, stops the timer, refreshes the joker
     * count, scores the answer and flips back to the overview with the downward animation.
     */
    @Override
    public void ProcessQuestionResult(int answerResult, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId){
        mQuestionInProgress = false;
        mQuestionService.stopTimer();
        mQuestionService.dismissImages();
        setJokerCount();
        // The seconds left, times POINTS_PER_SECOND, are the bonus points that a correct answer
        // adds on top of the question's base score.
        ProcessQuestionResultInternal(answerResult, secondsLeft * Constants.POINTS_PER_SECOND);

        mFlip.setInAnimation(this, R.anim.push_down_in);
        mFlip.setOutAnimation(this, R.anim.push_down_out);

        mFlip.showNext();
        mGameDisplayMode = Constants.GameDisplayModeOverview;
        if(mFlipJoker != null) {
            mFlipJoker.showNext();
        }
    }

    /**
     * Scores one result. For a normal question, the active button is disabled. A correct answer
     * marks that button, adds the tag's score plus the points and enables the next button; a wrong
     * one marks it and goes on to the reward-video offer. A bonus result instead doubles or halves
     * the score and opens the end dialog.
     */
    private void ProcessQuestionResultInternal(int result, int points){
        // Counted before either branch, so a bonus answer also raises mQuestionCount.
        mQuestionCount++;
        if(!mIsBonusQuestion) {
            ImageButton activeButton = mClickedButtonTag.questionContext.GetActiveButton();
            if (activeButton != null) {
                activeButton.setEnabled(false);
                TextView textView = ButtonHelper.GetImageButtonTextView(activeButton, this);
                textView.setEnabled(false);
            }
            if(result == Constants.ANSWER_CORRECT) {
                if (activeButton != null) mGuiService.setButtonImage(activeButton, (ButtonTag)activeButton.getTag(), true);
                AddScore(mClickedButtonTag.score, points);
                // The next button's label is enabled only when SetNextButtonActive returns a
                // button.
                ImageButton nextActiveButton = mClickedButtonTag.questionContext.SetNextButtonActive();
                if (nextActiveButton != null) {
                    TextView textView = ButtonHelper.GetImageButtonTextView(nextActiveButton, this);
                    textView.setEnabled(true);
                }
                // The Google API service gets the running count after each correct normal answer.
                googleApiService.onCorrectAnswer(mQuestionCount);
            }
            else {
                if (activeButton != null) mGuiService.setButtonImage(activeButton, (ButtonTag)activeButton.getTag(), false);
                askForRewardVideo();
            }
        }
        else {
            if(result == Constants.ANSWER_CORRECT) {
                googleApiService.onCorrectBonusquestionAnswer();
            }
            CalculateBonusScore(result);
            showFinishedDialog();
        }
        // Here the bonus question is offered after the 15th counted answer, only if that answer
        // was correct, and not while a rewarded video is marked as playing. A rewarded retry
        // lowers mQuestionCount again, so only answers that stand count toward the 15.
        if(mQuestionCount == 15 && result == Constants.ANSWER_CORRECT && !mRewardVideoPlaying){
            showBonusQuestion();
        }
    }

    /**
     * Offers the bonus question. It is reached after the fifteenth correct counted answer, after a
     * wrong answer when no rewarded retry follows, and after a video closes without a reward. Yes
     * starts a bonus question; no goes straight to the end dialog.
     */
    private void showBonusQuestion(){
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.bonus_question_dialog, (ViewGroup)findViewById(R.id.bonusQuestionLayout));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.bonusQuestionHeader);
        // Only yes or no goes on; back would leave the game without an end.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // These guards repeat those in onQuestionClick, so the bonus question cannot start
                // over a question in progress or without a clicked button's context.
                if (mQuestionInProgress) {
                    return;
                }
                if (mClickedButtonTag == null) {
                    return;
                }
                QuestionContextBase questionContext = mClickedButtonTag.questionContext;
                Question question = null;
                try {
                    // The bonus question comes from the last clicked button's context, limited to
                    // the bonus difficulty range.
                    question = questionContext.getQuestion(Constants.BONUS_QUESTION_DIFFICULTY_LOW, Constants.BONUS_QUESTION_DIFFICULTY_HIGH);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mQuestionInProgress = true;
                // Routes the coming result to the bonus branch of ProcessQuestionResultInternal.
                mIsBonusQuestion = true;
                mFlip.setInAnimation(MainActivity.this, R.anim.push_up_in);
                mFlip.setOutAnimation(MainActivity.this, R.anim.push_up_out);

                mQuestionService.InitQuestion(question, questionContext);

                mFlip.showNext();
                mGameDisplayMode = Constants.GameDisplayModeQuestion;

                if(mFlipJoker != null){
                    mFlipJoker.showNext();
                }

                mQuestionService.startQuestion();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showFinishedDialog();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    /**
     * Adds a correct answer's points, the tag's base score plus the time bonus, then shows the
     * total. For example, 100 and 30 raise a score of 200 to 330.
     */
    private void AddScore(int baseScore, int bonusScore){
        mScore += baseScore;
        mScore += bonusScore;
        mScoreView.setText(mScore.toString());
    }

    /**
     * Applies the bonus result to the whole score. A correct answer doubles it, so 135 becomes
     * 270. Otherwise 135 gives 67.5 + 0.5 = 68.0, cast to 68, and 134 gives 67.0 + 0.5 = 67.5,
     * cast to 67.
     */
    private void CalculateBonusScore(int result){
        if(result == Constants.ANSWER_CORRECT) {
            mScore = mScore * 2;
        }
        else {
            // halve the score, rounding half up
            mScore = (int) ((mScore / 2.0) + 0.5);
        }
        mScoreView.setText(mScore.toString());
    }

    /**
     * Shows the joker count with an x suffix, so 3 becomes "3x". It is called on create and after
     * each question, not right after a joker is used.
     */
    private void setJokerCount(){
        // Null-safe in case the layout has no joker counter.
        if(mJokerCountView != null){
            mJokerCountView.setText(mJokerService.mJokerCount + "x");
        }
    }

    /**
     * Each joker handler first asks QuestionService to apply the joker and tells JokerService only
     * when that succeeded, so a refused joker is not recorded.
     */
    public void OnJoker50Clicked(View v){

        boolean ok = mQuestionService.Use50Joker();
        if(ok) {
            mJokerService.Joker50Pressed();
        }
    }
    public void OnJokerTimeClicked(View v){

        boolean ok = mQuestionService.UseTimerJoker();
        if(ok) {
            mJokerService.JokerTimerPressed();
        }
    }
    public void OnJokerNextQuestionClicked(View v){
        boolean ok = mQuestionService.UseNextQuestionJoker();
        if(ok) {
            mJokerService.JokerNextQuestionPressed();
        }
    }

    /**
     * Takes over the first back press and returns true, so the default back handling does not run.
     * Repeated key events and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            showBackDialog();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On the overview, back asks whether to leave the game and shows an interstitial before
     * finishing. During a question, back asks whether to give the question up; yes scores it as a
     * wrong answer with no time left and no answer given, which then runs the same path as any
     * wrong result.
     */
    private void showBackDialog(){
        if(mGameDisplayMode.equals(Constants.GameDisplayModeOverview)) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(R.layout.game_back_dialog, (ViewGroup) findViewById(R.id.gameBackDialogLayout));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setTitle(R.string.game_back_header);

            alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showInterstitialAd();
                    MainActivity.this.finish();
                }
            }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
        else if(mGameDisplayMode.equals(Constants.GameDisplayModeQuestion)){
            LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(R.layout.question_back_dialog, (ViewGroup)findViewById(R.id.questionBackDialogLayout));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setTitle(R.string.question_back_header);

            alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProcessQuestionResult(Constants.ANSWER_WRONG, 0, Constants.MULTIPLAYER_NOANSWER_GIVEN, 0, 0);
                }
            }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Ends the game. It shows an interstitial, then a dialog with the final score and a name field
     * filled from the saved highscore name, or with the default name when that is empty. Both
     * buttons submit the score to Google, store it locally and save the name; yes then restarts
     * the game and no closes it.
     */
    private void showFinishedDialog(){
        showInterstitialAd();
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.game_finished_dialog, (ViewGroup)findViewById(R.id.gameFinishedDialogLayout));

        userNameEditText = (EditText)layout.findViewById(R.id.tbxUsername);
        String username = readUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME);
        if("".equals(username)){
            username = getString(R.string.default_username);
        }
        userNameEditText.setText(username);

        TextView finishedScoreTextView = (TextView)layout.findViewById(R.id.textViewFinishedScore);
        finishedScoreTextView.setText(mScore.toString());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout);
        // Only yes or no goes on; back would leave the score unsaved.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                submitHighscoreToGoogle();
                saveHighScore();

                writeUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME, userNameEditText.getText().toString());

                mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_SP_GAME_PLAY_AGAIN);

                // Restarts by finishing and launching the same intent, so the new instance begins
                // with score, count and flags at their initial values.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                submitHighscoreToGoogle();
                saveHighScore();

                writeUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME, userNameEditText.getText().toString());

                MainActivity.this.finish();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Stores the finished game as a ScoreEntry with the entered name, the current time, the score
     * and the mode from settings. The name field exists only once showFinishedDialog has run. SQL
     * errors are logged, and no entry is stored.
     */
    private void saveHighScore(){
        if(userNameEditText == null){
            return;
        }
        try {
            Dao<ScoreEntry, Integer> highscoreDao = getHelper().getHighscoreDao();

            ScoreEntry item = new ScoreEntry();

            item.name = userNameEditText.getText().toString();
            item.date = new Date();
            item.score = mScore;
            item.scoremode = getHighScoreMode();

            highscoreDao.create(item);
        } catch (SQLException e) {
            Log.e(Constants.LOG_NAME, e.toString());
        }
    }

    /**
     * The leaderboard is chosen by the same timer and joker settings as the local score mode.
     */
    private void submitHighscoreToGoogle(){
        googleApiService.submitScore(mScore, getHighScoreListId());
    }

    /**
     * Maps the timer and joker settings to the local score mode. Both on gives ScoreOptionBoth,
     * timer only gives ScoreOptionTimer, joker only gives ScoreOptionJoker and neither gives
     * ScoreOptionNone. getHighScoreListId mirrors this for the leaderboards, so the two must
     * change together.
     */
    private int getHighScoreMode(){
        boolean useTimer = readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER);
        boolean useJoker = readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS);
        if(useTimer && useJoker){
            return Constants.ScoreOptionBoth;
        }
        if(useTimer && !useJoker){
            return Constants.ScoreOptionTimer;
        }
        if(!useTimer && useJoker){
            return Constants.ScoreOptionJoker;
        }
        return  Constants.ScoreOptionNone;
    }

    /**
     * Covers the same four cases as getHighScoreMode but returns GoogleAPIConstants leaderboard
     * ids.
     */
    private String getHighScoreListId(){
        boolean useTimer = readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER);
        boolean useJoker = readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS);
        if(useTimer && useJoker){
            return GoogleAPIConstants.ScoreOptionBoth;
        }
        if(useTimer && !useJoker){
            return GoogleAPIConstants.ScoreOptionTimer;
        }
        if(!useTimer && useJoker){
            return GoogleAPIConstants.ScoreOptionJoker;
        }
        return  GoogleAPIConstants.ScoreOptionNone;
    }

    /**
     * Shows the interstitial only for non-PRO players and only once it has loaded; otherwise
     * nothing appears. Errors from the ad SDK are logged, not thrown.
     */
    private void showInterstitialAd(){
        if(!mBillingService.hasPRO()){
            if(mInterstitialAd != null){
                try {
                    if (mInterstitialAd.isLoaded()) {
                        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_SP_INTERSTITIAL_DISPLAYED);
                        mInterstitialAd.show();
                    }
                } catch (Exception e) {
                    Log.e("GeoQuiz", e.getMessage());
                }
            }
        }
    }

    /**
     * Plays the rewarded video if it has loaded. If it has not, nothing opens and the reward-video
     * dialog simply closes.
     */
    private void showRewardedVideo(){
        try {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
        catch(Exception e){
            Log.e("GeoQuiz", e.getMessage());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded(){
        Log.i("GeoQuiz", "on reward video loaded!");
    }

    /**
     * The opened and closed callbacks bracket mRewardVideoPlaying, which askForRewardVideo also
     * raises as soon as it offers the video.
     */
    @Override
    public void onRewardedVideoAdOpened(){
        mRewardVideoPlaying = true;
    }

    /**
     * When no reward has been granted in this game, the run ends through the bonus offer, just as
     * it would have without the video. After a reward, onRewarded has already set up the retry and
     * play goes on. A new video is then requested for the next offer.
     */
    @Override
    public void onRewardedVideoAdClosed(){
        mRewardVideoPlaying = false;

        if(mRewardVideoCount < 1) {
            showBonusQuestion();
        }

        requestNewRewardedVideo();
    }

    /**
     * Grants the single retry. The missed answer is taken off the count and further videos are
     * blocked. The active button is reset, given a new question from its context and re-enabled
     * with its label. If fetching the question throws, the button stays disabled.
     */
    @Override
    public void onRewarded(RewardItem reward){
        if(reward != null){
            Log.i("GeoQuiz", "Rewarded Video: REWARDED!");
            mDialogService.showDialog(getString(R.string.rewardVideoFinishedHeader), getString(R.string.rewardVideoFinished));
            mQuestionCount -=1;
            mRewardVideoCount +=1;

            // The active button did not advance after the wrong answer, so it is still the one
            // that was missed.
            ImageButton activeButton = mClickedButtonTag.questionContext.GetActiveButton();
            mGuiService.resetButtonImage(activeButton);

            try {
                mClickedButtonTag.question = mClickedButtonTag.questionContext.GetNewQuestion(mClickedButtonTag.question);

                activeButton.setEnabled(true);
                TextView textView = ButtonHelper.GetImageButtonTextView(activeButton, MainActivity.this);
                textView.setEnabled(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoStarted(){

    }

    @Override
    public void onRewardedVideoAdLeftApplication(){

    }

    @Override
    public void onRewardedVideoCompleted(){

    }

    /**
     * A failed load leaves the video unloaded, so askForRewardVideo skips straight to the bonus
     * offer.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode){
        Log.e("GeoQuiz", "Failed to load rewarded video: " + errorCode);
    }

    /**
     * Called after a wrong normal answer. It goes straight to the bonus offer when no video is
     * loaded, when a retry was already granted or when the offer is turned off in settings.
     * Otherwise it asks the player: yes plays the video, whose callbacks decide what follows, and
     * no clears the playing flag and goes to the bonus offer.
     */
    private void askForRewardVideo(){
        boolean rewardedVideoAvailable = mRewardedVideoAd.isLoaded();
        boolean askForRewardVideo = readUserSettingsBoolean(Constants.SETTINGS_ASK_FOR_REWARD_VIDEO);
        if(!rewardedVideoAvailable || mRewardVideoCount > 0 || !askForRewardVideo){
            showBonusQuestion();
            return;
        }
        mRewardVideoPlaying = true;
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.askfor_rewardvideo_dialog, (ViewGroup)findViewById(R.id.askForRewardVideoDialogLayout));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.askForRewardVideoHeader);
        // Only yes or no goes on; back would leave the playing flag set and the game without an
        // end.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showRewardedVideo();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                mRewardVideoPlaying = false;
                showBonusQuestion();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
