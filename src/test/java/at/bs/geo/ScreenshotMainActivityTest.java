/*
 * Walks the screenshot screen through its fixed question sequence, checking each question's text
 * against the database row of that id. The final 1023 repeats the first id, which proves the
 * sequence starts over.
 */
package at.bs.geo;

import android.widget.TextView;

import at.bs.geo.activity.screenshot.ScreenshotMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ScreenshotMainActivityTest extends AppTestBase {

	@Test
	public void showsItsQuestionIdsOneAfterAnotherAndStartsOver() throws Exception {
		startApp();
		ScreenshotMainActivity screen = Robolectric.buildActivity(ScreenshotMainActivity.class).setup().get();
		int[] ids = {1023, 4658, 4924, 4278, 4704, 100002, 104440, 104486, 103967, 104833, 1023};
		for (int id : ids) {
			assertEquals(screen.getHelper().getQuestionDao().queryForId(id).value,
					((TextView) screen.findViewById(R.id.textQuestion)).getText().toString());
			screen.findViewById(R.id.btnAnswer1).performClick();
			// The 2.1 s of idle time lets the answer's evaluation finish before the next question
			// text is read.
			idleFor(2100);
		}
	}
}
