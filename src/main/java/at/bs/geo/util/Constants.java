/*
 * Gathers the app's shared values as public static fields: preference keys, event names, image
 * names for each question button state, game numbers and the data keys of push messages. Other
 * classes read them by name. MessagingService and CustomFirebaseMessagingService both use the
 * MSG_KEY_* names, so the sender, the notification and the dialog must agree on them.
 */
package at.bs.geo.util;

public class Constants {

    public static String LOG_NAME = "at.bs.geo";

    /**
     * Name of the old settings store, copied once into the default shared preferences by
     * SettingsService.CopyOldSettings. The keys below are stored values, so renaming any of them
     * makes values saved earlier unreachable.
     */
    public static String SETTINGS = "euroQuizSettings";
    public static String SETTINGS_USE_SOUNDS = "useSounds";
    /**
     * The stored text is "userJokers", which differs from the constant's name; only the text
     * matters to saved values.
     */
    public static String SETTINGS_USE_JOKERS = "userJokers";
    public static String SETTINGS_USE_QUESTIONTIMER = "useQuestionTimer";
    public static String SETTINGS_DISPLAY_CORRECT_ANSWER = "displayCorrectAnswer";
    public static String SETTINGS_ANSWER_EVALUATION_DURATION = "answerEvaluationDuration";
    public static String SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION = "showCorrectAnswerDuration";
    /**
     * These two keys carry a suffix in their stored text, so a different suffix gives new keys
     * that start out unset.
     */
    public static String SETTINGS_DEFAULT_SET = "defaultSettingsSet_v25";
    public static String SETTINGS_COPIED_OLD = "oldSettingsCopied_v25"; //settings from old app have been copied to the new version
    public static String EXPLICIT_LOGOUT = "explicitLogout";
    public static String SETTINGS_QUESTION_LANGUAGE = "questionLanguage";
    public static String SETTINGS_HIGHSCORE_NAME = "lastHighScoreName";
    public static String SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE = "vibrateMPUpdate";
    public static String SETTINGS_ASK_FOR_REWARD_VIDEO = "askForRewardVideo";


    public static String FIREBASE_EVENT_OTHERGAMES_EURO2016 = "other_games_euro2016";
    public static String FIREBASE_EVENT_OTHERGAMES_USA_GEOQUIZ = "other_games_usageoquiz";
    public static String FIREBASE_EVENT_OTHERGAMES_CATEGORYQUIZ = "other_games_categoryquiz";

    public static String FIREBASE_EVENT_GETPRO = "getpro";

    public static String FIREBASE_EVENT_PLAY_LOGIN = "play_login";
    public static String FIREBASE_EVENT_PLAY_LOGOUT = "play_logout";
    public static String FIREBASE_EVENT_PLAY_HIGHSCORE = "play_highscore";
    public static String FIREBASE_EVENT_PLAY_ACHIEVEMENTS = "play_achievements";
    public static String FIREBASE_EVENT_PLAY_PLAYER_PROFILE = "play_player_profile";
    public static String FIREBASE_EVENT_OPTIONS = "options";
    public static String FIREBASE_EVENT_LOCAL_HIGHSCORE = "local_highscore";

    public static String FIREBASE_EVENT_SP_START = "sp_start";
    public static String FIREBASE_EVENT_SP_GAME_STARTED = "sp_game_started";
    public static String FIREBASE_EVENT_SP_GAME_PLAY_AGAIN = "sp_game_play_again";
    public static String FIREBASE_EVENT_SP_INTERSTITIAL_DISPLAYED = "sp_interstitial_displayed";
    public static String FIREBASE_EVENT_MP_START = "mp_start";
    public static String FIREBASE_EVENT_MP_MENU = "mp_menu";
    public static String FIREBASE_EVENT_MP_OPEN_GAMES = "mp_open_games";
    public static String FIREBASE_EVENT_MP_QUICKSTART = "mp_quick_start";
    public static String FIREBASE_EVENT_MP_GAME_STARTED = "mp_game_started";
    public static String FIREBASE_EVENT_MP_INTERSTITIAL_DISPLAYED = "mp_interstitial_displayed";
    public static String FIREBASE_EVENT_MP_STATUS_ROUND_CHANGED = "mp_status_round_changed";
    public static String FIREBASE_EVENT_MP_REVIEW_QUESTION = "mp_review_question";


    /**
     * Twelve names: three button kinds (arrow, second place, first place) times four states
     * (active, inactive, correct, wrong).
     */
    public static String QUESTION_IMAGE_ACTIVE = "arrow_button_active";
    public static String QUESTION_IMAGE_INACTIVE = "arrow_button_inactive";
    public static String QUESTION_IMAGE_CORRECT = "arrow_button_correct";
    public static String QUESTION_IMAGE_WRONG = "arrow_button_wrong";
    public static String QUESTION_2NDLAST_ACTIVE = "second_place_active";
    public static String QUESTION_2NDLAST_INACTIVE = "second_place_inactive";
    public static String QUESTION_2NDLAST_CORRECT = "second_place_correct";
    public static String QUESTION_2NDLAST_WRONG = "second_place_wrong";
    public static String QUESTION_LAST_ACTIVE = "first_place_active";
    public static String QUESTION_LAST_INACTIVE = "first_place_inactive";
    public static String QUESTION_LAST_CORRECT = "first_place_correct";
    public static String QUESTION_LAST_WRONG = "first_place_wrong";

    public static int GameDisplayModeOverview = 0;
    public static int GameDisplayModeQuestion = 1;

    public static int QUESTION_REQUEST = 1; //Request ID for a new question

    public static int ANSWER_CORRECT = 2;
    public static int ANSWER_WRONG = 3;

    public static int BONUS_QUESTION_DIFFICULTY_HIGH = 15;
    public static int BONUS_QUESTION_DIFFICULTY_LOW = 10;

    public static int POINTS_PER_SECOND = 1;
    public static int MAX_IMAGE_QUESTION_COUNT = 5;

    /**
     * These are not bit flags: ScoreOptionBoth is 4, not ScoreOptionTimer | ScoreOptionJoker = 3,
     * so values must be compared for equality.
     */
    public static int ScoreOptionNone = 0;
    public static int ScoreOptionTimer = 1;
    public static int ScoreOptionJoker = 2;
    public static int ScoreOptionBoth = 4;


    public static int MULTIPLAYER_POINTS_PER_SECOND = 3;
    public static int MULTIPLAYER_FINISH_SCORE = 5;
    public static int MULTIPLAYER_MAX_PARTICIPANTS = 4;
    public static int MULTIPLAYER_NOANSWER_GIVEN = 0;
    public static int MULTIPLAYER_QUESTION_COUNT = 5;
    public static String EXTRA_MATCH_ID = "extra_multiplayer_matchID";

    public static String MSG_KEY_INFO = "info";
    public static String MSG_KEY_TITLE = "title";
    public static String MSG_KEY_FACEBOOK = "fb";
    public static String MSG_KEY_WWW = "www";
    public static String MSG_KEY_PLAYSTORE = "store";
    public static String MSG_KEY_ICON = "icon";
}
