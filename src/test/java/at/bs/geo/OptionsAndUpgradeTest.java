/*
 * Checks the options screen and the start-up migration of settings and of an old database. The
 * first test confirms the custom title font, turns jokers off and picks the second question
 * language, then verifies that a new single-player game reads both. The second seeds the legacy
 * preferences file and checks that start-up writes defaults, copies the old values into the
 * default preferences and overwrites nothing on a later start. The third writes a version 1
 * database by hand and checks that high scores and question display counts survive the upgrade.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import at.bs.geo.activity.MainActivity;
import at.bs.geo.activity.PreferencesActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.data.Category;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.data.ScoreEntry;
import at.bs.geo.util.ButtonTag;
import at.bs.geo.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;

public class OptionsAndUpgradeTest extends AppTestBase {

	@Test
	public void optionsScreenChangesWhatTheGameReads() throws Exception {
		StartActivity start = startApp();
		TextView title = start.findViewById(R.id.titleTextView);
		assertSame(Typeface.MONOSPACE, title.getTypeface());
		// Typeface.MONOSPACE itself is expected to have been replaced by a font loaded from a file
		// whose name ends in titlefont.ttf, so the title gets that font through the standard
		// typeface.
		assertTrue(((ShadowTypeface) Shadow.extract(Typeface.MONOSPACE)).getFontDescription().getFamilyName().endsWith("titlefont.ttf"));

		start.findViewById(R.id.buttonOptions).performClick();
		PreferencesActivity options = startNext(start, PreferencesActivity.class);
		idle();
		clickPreference(options, Constants.SETTINGS_USE_JOKERS);
		clickPreference(options, Constants.SETTINGS_QUESTION_LANGUAGE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		idle();

		start.findViewById(R.id.buttonStartGame).performClick();
		MainActivity game = startNext(start, MainActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With jokers off, the count shows 0x and the fifty-fifty joker is disabled.
		assertEquals("0x", ((TextView) game.findViewById(R.id.tbJokerCount)).getText().toString());
		assertFalse(game.findViewById(R.id.imageJoker50).isEnabled());
		Category category = ((ButtonTag) game.findViewById(R.id.btn10).getTag()).question.category;
		assertEquals("de", game.getHelper().getCategoryDao().queryForId(category.id).language);
	}

	@Test
	public void defaultsAreWrittenAndOldSettingsCopiedOnce() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences old = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
		old.edit().putBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, false).putString(Constants.SETTINGS_HIGHSCORE_NAME, "Ann")
				.putInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION, 3).commit();
		startApp();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		assertTrue(pref.getBoolean(Constants.SETTINGS_USE_JOKERS, false));
		assertTrue(pref.getBoolean(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE, false));
		assertFalse(pref.getBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, true));
		assertEquals("Ann", pref.getString(Constants.SETTINGS_HIGHSCORE_NAME, null));
		assertEquals(3, pref.getInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION, 0));

		// Changing one value and removing another shows that the copy and the defaults run only
		// once: neither is restored on the next start.
		pref.edit().putBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, true).remove(Constants.SETTINGS_USE_JOKERS).commit();
		startApp();
		assertTrue(pref.getBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, false));
		assertFalse(pref.contains(Constants.SETTINGS_USE_JOKERS));
	}

	@Test
	public void oldDatabaseKeepsItsHighScoresAndDisplayCounts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("geo.quiz.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE scoreentry (scoremode INTEGER, date VARCHAR, name VARCHAR, id INTEGER PRIMARY KEY, score INTEGER)");
		old.execSQL("INSERT INTO scoreentry VALUES (3, '2015-05-01 10:00:00.000000', 'Ann', 1, 2400), (1, '2015-06-01 10:00:00.000000', 'Bob', 2, 900)");
		old.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, category_id INTEGER, value VARCHAR, difficulty INTEGER, displayCount INTEGER)");
		old.execSQL("INSERT INTO question VALUES (1, 1, 'q', 1, 7), (40, 1, 'q', 3, 2)");
		// Version 1 marks the file as an older schema, so start-up must upgrade it rather than
		// create it afresh.
		old.setVersion(1);
		old.close();

		startApp();
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			List<ScoreEntry> scores = helper.getHighscoreDao().queryBuilder().orderBy("score", false).query();
			assertEquals(2, scores.size());
			assertEquals("Ann", scores.get(0).name);
			assertEquals(2400, scores.get(0).score);
			assertEquals(3, scores.get(0).scoremode);
			assertEquals("Bob", scores.get(1).name);
			assertEquals(7, helper.getQuestionDao().queryForId(1).displayCount);
			assertEquals(2, helper.getQuestionDao().queryForId(40).displayCount);
			// Two categories exist after the upgrade, although the old file had no category table.
			assertEquals(2, helper.getCategoryDao().countOf());
		} finally {
			helper.close();
		}
		// No file named old_geo.quiz.db may be left behind once the upgrade is done.
		assertFalse(context.getDatabasePath("old_geo.quiz.db").exists());
	}

	/**
	 * Clicks the list row whose adapter item is the very preference object for the key; a key with
	 * no row clicks nothing, and idle() lets the resulting dialog or change settle.
	 */
	private static void clickPreference(PreferencesActivity options, String key) {
		ListView list = options.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == options.findPreference(key))
				list.performItemClick(null, i, i);
		idle();
	}
}
