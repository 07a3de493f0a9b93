/*
 * Runs one player's turn in a turn-based geography quiz match. onCreate builds the services and
 * starts a background thread that loads the match named in the launching intent. The load callback
 * either creates new game data with a first round, or parses the stored JSON and reuses the
 * ongoing round or adds a new one. It then builds the overview controls on the UI thread. Tapping
 * a question flips to the question view, and the result callback records the answer, adds score
 * and flips back. Finishing the round, leaving, or answering the set number of questions goes
 * through showInterstitialAd to takeTurn, which writes the game data back and either ends the
 * match or hands the turn on.
 */
package at.bs.geo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import at.bs.geo.R;
import at.bs.geo.controls.MyViewFlipper;
import at.bs.geo.data.Question;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.Player;
import at.bs.geo.data.multiplayer.Round;
import at.bs.geo.events.IQuestionFinished;
import at.bs.geo.playservices.BaseGoogleAPIActivity;
import at.bs.geo.services.BillingService;
import at.bs.geo.services.FirebaseAnalyticsService;
import at.bs.geo.services.GuiService;
import at.bs.geo.services.LanguageService;
import at.bs.geo.services.MultiplayerGameDataService;
import at.bs.geo.services.MultiplayerGuiService;
import at.bs.geo.services.QuestionService;
import at.bs.geo.services.UpdateReminderService;
import at.bs.geo.util.ButtonHelper;
import at.bs.geo.util.ButtonTag;
import at.bs.geo.util.Constants;
import at.bs.geo.util.QuestionContextBase;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class MultiplayerMainActivity extends BaseGoogleAPIActivity  implements IQuestionFinished {

    /**
     * Tag of the most recently tapped question button. ProcessQuestionResultInternal reads its
     * score and question context, so a tap must set it before any result arrives.
     */
    private ButtonTag mClickedButtonTag;
    private LanguageService mLanguageService;
    private QuestionService mQuestionService;
    private MultiplayerGuiService mMultiplayerGuiService;
    private MultiplayerGameDataService mMultiplayerGameDataService;
    private GuiService mGuiService;
    private MyViewFlipper mFlip;
    /**
     * Holds either the overview or the question mode. showBackDialog uses it to choose which
     * dialog the back key opens.
     */
    private Integer mGameDisplayMode;
    private InterstitialAd mInterstitialAd;

    /**
     * Running total of base scores plus time bonuses for this turn. takeTurn stores it in the
     * current round.
     */
    private Integer mScore = 0;
    /**
     * Counts questions answered this turn. When it reaches MULTIPLAYER_QUESTION_COUNT, the turn
     * ends.
     */
    private Integer mQuestionCount = 0;
    /**
     * True from the moment the interstitial is shown until its close callback runs.
     */
    private boolean mAdIsShowing = false;
    /**
     * Makes takeTurn submit at most once. The turn can be reached from the ad close callback and
     * from several fallback paths in showInterstitialAd.
     */
    private boolean mTurnTaken = false;

    /**
     * Stops initAds from building a second interstitial on each resume.
     */
    private Boolean mAdsInit = false;
    /**
     * Set while a question is open so a second tap on a question button is ignored.
     * ProcessQuestionResult clears it.
     */
    private Boolean mQuestionInProgress = false;
    /**
     * Set by the leave dialog. takeTurn then records a departure instead of a score.
     */
    private Boolean mPlayerHasLeftGame = false;

    private EditText userNameEditText;

    private FirebaseAnalyticsService mFirebaseAnalyticsService;
    private BillingService mBillingService;

    /**
     * Shared game state. It is created fresh or parsed from the match data, and takeTurn writes it
     * back as JSON.
     */
    private MultiplayerGameData mMultiplayerGameData;
    private TurnBasedMatch mTurnBasedMatch;
    private Player mCurrentPlayer;
    private Round mCurrentRound;

    private TextView mScoreView;

    /**
     * The services are created before the loader thread starts, because the match callback uses
     * them. A progress dialog is shown while the match loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_multiplayer);

        UpdateReminderService.loadLatestVersionNumber(this);
        googleApiService.Init(this, settings, true, false, false);

        mLanguageService = new LanguageService(this);
        mQuestionService = new QuestionService(this, this);
        mGuiService = new GuiService(this);
        mMultiplayerGuiService = new MultiplayerGuiService(this);
        mMultiplayerGameDataService = new MultiplayerGameDataService();
        mFirebaseAnalyticsService = new FirebaseAnalyticsService(this);
        mBillingService = new BillingService(this);
        mBillingService.bindService();

        mGameDisplayMode = Constants.GameDisplayModeOverview;
        mScoreView = findViewById(R.id.tbScore);
        mScoreView.setText(mScore.toString());
        mFlip = findViewById(R.id.flip);

        // Wraps initMultiplayer for the background thread. Any exception is printed and swallowed,
        // so the thread ends without crashing the app.
        loadQuestions = new Runnable() {
            public void run() {
                try {
                    initMultiplayer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        Thread initDataThread = new Thread(null, loadQuestions, "LoadQuestionBackGround");
        initDataThread.start();
        mGuiService.ShowProgressDialog();
    }

    /**
     * Does nothing if it has already run or if the user has PRO, so for PRO users mInterstitialAd
     * stays null. Closing the ad triggers takeTurn, so a turn that waited on the ad is submitted
     * once the player dismisses it.
     */
    public void initAds() {
        if (mAdsInit) return;
        if (mBillingService.hasPRO()) return;

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_game_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_multiplayer_round_over));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAdIsShowing = false;
                takeTurn();
            }

            @Override
            public void onAdOpened() {
                Log.d("GeoQuiz", "onAdOpened called");
            }
        });
        mAdsInit = true;
    }

    /**
     * Loads a fresh interstitial each time the activity resumes. It returns early for PRO users or
     * when initAds has not created an ad object. AdColony network extras are attached only on API
     * level 14 and above.
     */
    public void requestNewInterstitial() {
        if (mBillingService.hasPRO()) return;
        if (mInterstitialAd == null) return;

        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (Build.VERSION.SDK_INT >= 14) {

            adBuilder.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
        }
        AdRequest adRequest = adBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        Log.i("GeoQuiz", "onPause called");
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        Log.i("GeoQuiz", "onStop called!");
        super.onStop();
        Chartboost.onStop(this);
    }

    /**
     * initAds must run before requestNewInterstitial, because the request returns early while the
     * ad object is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAds();
        requestNewInterstitial();
        Chartboost.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection that onCreate bound. The null check covers a billing
        // service that was never created.
        super.onDestroy();
        Chartboost.onDestroy(this);

        if (mBillingService != null) mBillingService.unbindService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        googleApiService.handleOnStart();
    }


    /**
     * The tapped ImageButton's tag carries the question and its context. If either is missing, or
     * a question is already open, the tap does nothing.
     */
    public void onQuestionClick(View view) {
        if (mQuestionInProgress) return;

        mClickedButtonTag = (ButtonTag) ((ImageButton) view).getTag();
        if (mClickedButtonTag == null) return;

        Question question = mClickedButtonTag.question;
        if (question == null) return;

        QuestionContextBase questionContext = mClickedButtonTag.questionContext;
        if (questionContext == null) return;

        // The flag is set before the flip so that a quick second tap is rejected.
        mQuestionInProgress = true;

        mFlip.setInAnimation(this, R.anim.push_up_in);
        mFlip.setOutAnimation(this, R.anim.push_up_out);

        // The question is filled in before showNext reveals its view, and the timer starts only
        // after the mode switches to question.
        mQuestionService.InitQuestion(question, questionContext);
        mFlip.showNext();
        mGameDisplayMode = Constants.GameDisplayModeQuestion;
        mQuestionService.startQuestion();
    }

    /**
     * Forwards the answer tap to the question service, which holds the open question.
     */
    public void OnAnswerClick(View view) {
        mQuestionService.OnAnswerClick(view);
    }

    /**
     * Yes marks the player as having left and goes through the ad path to takeTurn, which runs
     * either at once or after the ad closes. finish() follows straight away. No simply closes the
     * dialog.
     */
    public void OnLeaveGameClick(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.leave_game_dialog, (ViewGroup) findViewById(R.id.leaveGameDialogLayout));
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(textEntryView);
        alert.setTitle(R.string.leave_game_header);

        alert.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mPlayerHasLeftGame = true;
                showInterstitialAd();
                finish();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void OnFinishRoundClick(View view) {
        showFinishRoundDialog();
    }

    /**
     * Used by the finish-round button and by the back key in overview mode. Yes fills in the
     * remaining answers of the current round for this player, then ends the turn through the ad
     * path and closes the screen.
     */
    private void showFinishRoundDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.finish_round_dialog, (ViewGroup) findViewById(R.id.finishRoundDialogLayout));
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(textEntryView);
        alert.setTitle(R.string.finish_round_header);

        alert.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mMultiplayerGameDataService.fillUpAnswersForRound(mCurrentPlayer.playerId, mCurrentRound);
                showInterstitialAd();
                finish();
            }
        }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Assigned in onCreate before the loader thread starts.
     */
    private Runnable loadQuestions;

    /**
     * Handles both real answers and questions abandoned from the back dialog. It stops the timer,
     * records the answer with the seconds left in the current round, scores it, and flips back
     * down to the overview.
     */
    @Override
    public void ProcessQuestionResult(int resultCode, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId) {
        mQuestionInProgress = false;
        mQuestionService.stopTimer();
        mQuestionService.dismissImages();

        mMultiplayerGameDataService.addAnswer(questionId, givenAnswerId, mCurrentPlayer.playerId, secondsLeft, mCurrentRound);

        // The time bonus is the seconds left times MULTIPLAYER_POINTS_PER_SECOND; for example 7
        // seconds with 3 points per second gives 21.
        ProcessQuestionResultInternal(resultCode, secondsLeft * Constants.MULTIPLAYER_POINTS_PER_SECOND);

        mFlip.setInAnimation(this, R.anim.push_down_in);
        mFlip.setOutAnimation(this, R.anim.push_down_out);
        mFlip.showNext();
        mGameDisplayMode = Constants.GameDisplayModeOverview;
    }

    /**
     * Disables the answered button and its label and paints it as right or wrong. It adds score
     * only for a correct answer, then activates the next button. For example, if the question
     * count constant were 5, the fifth answer makes mQuestionCount 5 and starts the end of the
     * turn.
     */
    private void ProcessQuestionResultInternal(int result, int timeScore) {
        mQuestionCount++;
        ImageButton btnQuestion = mClickedButtonTag.questionContext.GetActiveButton();

        if (btnQuestion != null) {
            btnQuestion.setEnabled(false);
            ButtonHelper.GetImageButtonTextView(btnQuestion, this).setEnabled(false);
        }

        // A wrong answer adds nothing, even if time was left, because the bonus is passed only to
        // AddScore.
        if (result == Constants.ANSWER_CORRECT) {
            if (btnQuestion != null) mGuiService.setButtonImage(btnQuestion, (ButtonTag) btnQuestion.getTag(), true);
            this.AddScore(mClickedButtonTag.score, timeScore);
        } else {
            if (btnQuestion != null) mGuiService.setButtonImage(btnQuestion, (ButtonTag) btnQuestion.getTag(), false);
        }

        // The next button's label is enabled only when the context returns a next button, so the
        // last question leaves nothing active.
        ImageButton nextButton = mClickedButtonTag.questionContext.SetNextButtonActive();
        if (nextButton != null) ButtonHelper.GetImageButtonTextView(nextButton, this).setEnabled(true);

        if (mQuestionCount == Constants.MULTIPLAYER_QUESTION_COUNT) {
            showInterstitialAd();
        }
    }

    /**
     * Adds the base score and the time bonus to the total and shows it in two places. For example,
     * a total of 40, a question worth 10 and a bonus of 21 give 71, which appears in the score
     * view and the player's row.
     */
    private void AddScore(int questionScore, int timeScore) {
        mScore += questionScore;

        mScore += timeScore;

        mScoreView.setText(mScore.toString());
        mMultiplayerGuiService.setCurrentPlayerScore(mScore);
    }

    /**
     * Only the first back press, with a repeat count of 0, opens a dialog, and the event is
     * consumed. Held-down repeats and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showBackDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the overview, back means finishing the round. In a question, Yes counts the question as
     * wrong with zero seconds and no answer, which also flips back to the overview. In any other
     * mode the key does nothing.
     */
    private void showBackDialog() {
        if (mGameDisplayMode == Constants.GameDisplayModeOverview) {
            showFinishRoundDialog();
        } else if (mGameDisplayMode == Constants.GameDisplayModeQuestion) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View textEntryView = inflater.inflate(R.layout.question_back_dialog, (ViewGroup) findViewById(R.id.questionBackDialogLayout));
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(textEntryView);
            alert.setTitle(R.string.question_back_header);

            alert.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ProcessQuestionResult(Constants.ANSWER_WRONG, 0,
                            Constants.MULTIPLAYER_NOANSWER_GIVEN, mQuestionService.getCorrectAnswerId(), mQuestionService.getQuestionId());
                }
            }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * The next participant and the active-player count are read before the game data changes. The
     * count therefore reflects the state before playerLeft records this player's departure.
     */
    private void takeTurn() {
        if (mTurnTaken) return;

        mTurnTaken = true;
        String nextParticipantId = googleApiService.getNextParticipantId(mTurnBasedMatch);
        int activePlayers = mMultiplayerGameDataService.getActivePlayersCount(mMultiplayerGameData, false);

        // A staying player's score is written to the round before the round and game checks, so it
        // counts toward the result. The finished game is closed with the JSON data, the
        // participant results and this player's win flag. Otherwise the turn passes to the next
        // participant.
        if (!mPlayerHasLeftGame) {
            mMultiplayerGameDataService.addScore(mScore, mCurrentPlayer.playerId, mCurrentRound);
            mMultiplayerGameDataService.checkRoundFinished(mCurrentRound, mMultiplayerGameData);

            if (mMultiplayerGameDataService.checkGameFinished(mMultiplayerGameData)) {
                boolean isWinner = mMultiplayerGameDataService.isCurrentPlayerWinner(mCurrentPlayer.playerId, mMultiplayerGameData);
                googleApiService.finishGame(mTurnBasedMatch.getMatchId(),
                        MultiplayerGameData.toJson(mMultiplayerGameData),
                        mMultiplayerGameDataService.getParticipantResult(mMultiplayerGameData),
                        isWinner, activePlayers);
            } else {
                googleApiService.takeMultiplayerTurn(nextParticipantId, mTurnBasedMatch.getMatchId(),
                        MultiplayerGameData.toJson(mMultiplayerGameData));
            }

        } else {
            // A leaving player is removed from the game data and the same checks run. If the game
            // continues, leaveMatch hands the turn to the next participant.
            mMultiplayerGameDataService.playerLeft(mCurrentPlayer.playerId, mMultiplayerGameData, mCurrentRound, mTurnBasedMatch);
            mMultiplayerGameDataService.checkRoundFinished(mCurrentRound, mMultiplayerGameData);

            if (mMultiplayerGameDataService.checkGameFinished(mMultiplayerGameData)) {
                boolean isWinner = mMultiplayerGameDataService.isCurrentPlayerWinner(mCurrentPlayer.playerId, mMultiplayerGameData);
                googleApiService.finishGame(mTurnBasedMatch.getMatchId(),
                        MultiplayerGameData.toJson(mMultiplayerGameData),
                        mMultiplayerGameDataService.getParticipantResult(mMultiplayerGameData),
                        isWinner, activePlayers);
            } else {
                googleApiService.leaveMatch(nextParticipantId, mCurrentPlayer.playerId, mTurnBasedMatch.getMatchId(),
                        MultiplayerGameData.toJson(mMultiplayerGameData));
            }
        }
    }

    /**
     * takeTurn runs at once for PRO users, when no ad object exists, when the ad has not loaded,
     * or when showing it throws. Otherwise the event is logged, the ad is shown, and takeTurn is
     * left to the close callback.
     */
    private void showInterstitialAd() {

        if (mBillingService.hasPRO()) { //billing
            takeTurn();
        } else {
            if (mInterstitialAd != null) {
                try {
                    if (!mInterstitialAd.isLoaded()) {
                        takeTurn();
                    } else {
                        mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_INTERSTITIAL_DISPLAYED);
                        mAdIsShowing = true;
                        mInterstitialAd.show();
                    }
                } catch (Exception ex) {
                    Log.e("GeoQuiz", ex.getMessage());
                    takeTurn();
                }
            } else {
                takeTurn();
            }
        }
    }

    /**
     * Runs on the loader thread. The match id comes from the intent extra, and loadMatch delivers
     * the result to the callback below.
     */
    private void initMultiplayer() {
        Intent intent = getIntent();
        String matchId = intent.getStringExtra(Constants.EXTRA_MATCH_ID);

        ResultCallback<TurnBasedMultiplayer.LoadMatchResult> loadResult = new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchResult loadMatchResult) {
                mTurnBasedMatch = loadMatchResult.getMatch();
                // A failed load carries no match: the screen closes with a message.
                if (mTurnBasedMatch == null) {
                    Toast.makeText(MultiplayerMainActivity.this, R.string.match_error_not_loaded, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // A match with no data is new. This device creates the game data in its question
                // language, builds the buttons and questions, and stores those questions as the
                // first round.
                if (mTurnBasedMatch.getData() == null) {
                    mFirebaseAnalyticsService.logEvent(Constants.FIREBASE_EVENT_MP_GAME_STARTED);

                    mMultiplayerGameData = mMultiplayerGameDataService.createNewGameData(mTurnBasedMatch, mLanguageService.getQuestionLanguage());

                    try {
                        mGuiService.InitButtonsMultiplayer(mMultiplayerGameData.language);
                        mGuiService.InitQuestions();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // The question list is read from the GUI service's question context after
                    // InitQuestions has filled it.
                    ArrayList<Question> questions = mGuiService.mQuestionContext.GetQuestions();
                    mCurrentRound = mMultiplayerGameDataService.addRound(questions, mMultiplayerGameData);
                    String myPlayerId = googleApiService.getCurrentPlayerId();
                    String myParticipantId = mTurnBasedMatch.getParticipantId(myPlayerId);

                    mCurrentPlayer = mMultiplayerGameDataService.getPlayer(myParticipantId, mMultiplayerGameData);
                } else {
                    // An existing match is parsed from its stored JSON. This device's question
                    // language and player entry are added if they are missing, so getPlayer can
                    // find this player.
                    mMultiplayerGameData = MultiplayerGameData.fromJson(mTurnBasedMatch.getData());
                    mMultiplayerGameDataService.ensureLanguageAdded(mLanguageService.getQuestionLanguage(), mMultiplayerGameData);

                    String myPlayerId = googleApiService.getCurrentPlayerId();
                    String myParticipantId = mTurnBasedMatch.getParticipantId(myPlayerId);
                    mMultiplayerGameDataService.ensurePlayerAdded(myParticipantId, mMultiplayerGameData);

                    mCurrentPlayer = mMultiplayerGameDataService.getPlayer(myParticipantId, mMultiplayerGameData);
                    mCurrentRound = mMultiplayerGameDataService.getOngoingRound(mMultiplayerGameData);

                    try {
                        // When no round is ongoing, a new one is started with fresh questions.
                        // Otherwise the ongoing round's questions are reused, so every player in
                        // the round answers the same set.
                        if (mCurrentRound == null) {
                            mGuiService.InitButtonsMultiplayer(mMultiplayerGameData.language);
                            mGuiService.InitQuestions();

                            ArrayList<Question> questions = mGuiService.mQuestionContext.GetQuestions();
                            mCurrentRound = mMultiplayerGameDataService.addRound(questions, mMultiplayerGameData);
                        } else {
                            mGuiService.InitButtonsMultiplayer(mMultiplayerGameData.language);
                            mGuiService.InitQuestions(mCurrentRound.questions);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // The view setup is posted to the UI thread once the round, the player and the
                // game data are set.
                runOnUiThread(initMultiplayerControls);
            }
        };
        googleApiService.loadMatch(matchId, loadResult);
    }


    /**
     * Hands the round, the players, this player's id and the match to the multiplayer GUI service.
     * It relies on the load callback having set mCurrentRound, mMultiplayerGameData and
     * mCurrentPlayer.
     */
    private Runnable initMultiplayerControls = new Runnable() {
        public void run() {
            mMultiplayerGuiService.init(mCurrentRound, mMultiplayerGameData.players,
                    mCurrentPlayer.playerId, mTurnBasedMatch);
        }
    };
}
