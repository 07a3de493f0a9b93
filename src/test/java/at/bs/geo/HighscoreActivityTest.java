/*
 * Fills the highscore table with sixteen entries and checks that the highscore screen lists only
 * the best fifteen, highest first, with rank, name, score, formatted date and mode icons. It then
 * checks that clearing needs confirmation: cancelling keeps every row, while confirming deletes
 * them, empties the list and disables the clear button.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.bs.geo.activity.HighscoreActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.data.ScoreEntry;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HighscoreActivityTest extends AppTestBase {

	/**
	 * Modes are picked by k % 4. From the assertions below, 1 shows the timer icon, 2 shows the
	 * joker icon, 4 shows both and 0 shows neither.
	 */
	private static final int[] MODES = {0, 1, 2, 4};

	@Test
	public void listsTheBestFifteenWithModeIconsAndClearsAfterConfirming() throws Exception {
		StartActivity start = startApp();
		Dao<ScoreEntry, Integer> dao = start.getHelper().getHighscoreDao();
		// Starting from an empty table means only the sixteen entries below are counted.
		dao.delete(dao.queryForAll());
		Calendar date = Calendar.getInstance();
		date.set(2020, Calendar.MARCH, 5, 14, 30);
		for (int k = 1; k <= 16; k++) {
			ScoreEntry entry = new ScoreEntry();
			entry.name = "P" + k;
			entry.score = k * 100;
			// For example, k=16 takes MODES[0]=0 and k=15 takes MODES[3]=4.
			entry.scoremode = MODES[k % 4];
			entry.date = date.getTime();
			dao.create(entry);
		}
		start.findViewById(R.id.buttonHighscore).performClick();
		HighscoreActivity list = startNext(start, HighscoreActivity.class);
		ListView listView = list.getListView();
		assertEquals(15, listView.getAdapter().getCount());
		for (int i = 0; i < 15; i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			// Scores rise with k, so row i holds entry 16-i: row 0 is P16 with 1600, and P1 with
			// 100 is the entry left out.
			int k = 16 - i;
			assertEquals((i + 1) + ".", text(row, R.id.textViewHighScoreRank));
			assertEquals("P" + k, text(row, R.id.textViewHighScoreName));
			assertEquals(String.valueOf(k * 100), text(row, R.id.textViewHighScoreScore));
			assertEquals("05. March 2020, 14:30", text(row, R.id.textViewHighScoreDate));
			int mode = MODES[k % 4];
			assertEquals(mode == 1 || mode == 4 ? View.VISIBLE : View.INVISIBLE,
					row.findViewById(R.id.imageViewHighScoreTimer).getVisibility());
			assertEquals(mode == 2 || mode == 4 ? View.VISIBLE : View.INVISIBLE,
					row.findViewById(R.id.imageViewHighScoreJoker).getVisibility());
		}

		View clear = list.findViewById(R.id.btnClearHighscore);
		clear.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button cancels, so all sixteen rows remain.
		assertEquals(16, dao.countOf());
		clear.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, dao.countOf());
		assertEquals(0, listView.getAdapter().getCount());
		assertFalse(clear.isEnabled());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
