/*
 * String keys for achievements and for leaderboards, one leaderboard per game option setting:
 * none, timer, joker or both.
 */
package at.bs.geo.playservices;

public class GoogleAPIConstants {
	/**
	 * Achievements for school levels, the bonus question and multiplayer games with two, three or
	 * four players.
	 */
	public static String AchievementPrimarySchool = "ACHIEVEMENT_PRIMARY_SCHOOL_ID";
	public static String AchievementJuniorHigh = "ACHIEVEMENT_JUNIOR_HIGH_ID";
	public static String AchievementSeniorHigh = "ACHIEVEMENT_SENIOR_HIGH_ID";
	public static String AchievementCollege = "ACHIEVEMENT_COLLEGE_ID";
	public static String AchievementBachelor = "ACHIEVEMENT_BACHELOR_ID";
	public static String AchievementMaster = "ACHIEVEMENT_MASTER_ID";
	public static String AchievementBonusQuestion = "ACHIEVEMENT_BONUS_QUESTION_ID";
	public static String Achievement2PlayerMulti = "ACHIEVEMENT_2_PLAYER_MULTI_ID";
	public static String Achievement3PlayerMulti = "ACHIEVEMENT_3_PLAYER_MULTI_ID";
	public static String Achievement4PlayerMulti = "ACHIEVEMENT_4_PLAYER_MULTI_ID";

	/**
	 * Fields are static but not final, so any code can reassign them.
	 */
	public static String ScoreOptionNone = "LEADERBOARD_OPTION_NONE_ID";
	public static String ScoreOptionTimer = "LEADERBOARD_OPTION_TIMER_ID";
	public static String ScoreOptionJoker = "LEADERBOARD_OPTION_JOKER_ID";
	public static String ScoreOptionBoth = "LEADERBOARD_OPTION_BOTH_ID";
}
