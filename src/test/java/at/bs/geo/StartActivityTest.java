/*
 * Launches the start screen fresh, as a launcher would: the update dialog stays up, its positive
 * button disabled, while the question database is copied. Once the button is enabled the test
 * checks the copied categories and questions, ticks the checkbox and confirms. A second launch
 * must then show no dialog, and no second database initialisation may run.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import at.bs.geo.activity.StartActivity;
import at.bs.geo.data.Category;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.data.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppTestBase {

	@Test
	public void firstRunCopiesTheDatabaseBehindTheUpdateDialogAndTickedBoxHidesIt() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("at.bs.geo", StartActivity.class.getName());
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitUntilEnabled(dialog);
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		try {
			for (Category category : helper.getCategoryDao().queryForAll()) {
				List<Question> questions = helper.getQuestionDao().queryForEq("category_id", category.id);
				// Every category (its language is the failure message) needs at least 45
				// questions, and its first question needs four answers and a correct answer id
				// above 0.
				assertTrue(category.language, questions.size() >= 45);
				assertEquals(4, questions.get(0).answers.size());
				assertTrue(questions.get(0).getCorrectAnswerId() > 0);
			}
			assertEquals(2, helper.getCategoryDao().countOf());
		} finally {
			helper.close();
		}

		((CheckBox) dialog.findViewById(R.id.chkBoxUpdatePopup)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Clearing the recorded dialogs means a null afterwards proves the second launch opened
		// none.
		ShadowDialog.reset();
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		// After the first launch has copied the database, initializeDataBase returns false.
		assertFalse(new DatabaseHelper(RuntimeEnvironment.getApplication()).initializeDataBase());
	}
}
