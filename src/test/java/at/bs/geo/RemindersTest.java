/*
 * Tests the start-screen reminders: the rating reminder after a number of starts, and the update
 * reminder driven by the latest version held in Firebase Remote Config. Each app start is a fresh
 * StartActivity, and ShadowDialog is reset before it, so the latest dialog belongs to that start.
 * The store-page check confirms that the reminder's positive button opens the app's market page.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import at.bs.geo.activity.MultiplayerStartActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.services.UpdateReminderService;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTestBase {

	/** First run with "don't show again" ticked, so later starts skip the update dialog. */
	static void firstRunDone() {
		Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's controls are waited for before use, so the click lands on an enabled
		// button.
		waitUntilEnabled(dialog);
		((CheckBox) dialog.findViewById(R.id.chkBoxUpdatePopup)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Starts the app again; the dialog it shows is then ShadowDialog.getLatestDialog(). */
	static StartActivity restart() {
		ShadowDialog.reset();
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private static String title() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	private static void assertYesOpensStorePage(StartActivity start, int title) {
		assertEquals(start.getString(title), title());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=at.bs.geo", store.getDataString());
	}

	@Test
	public void ratingReminderAfterSomeStartsOpensStorePageAndThenStops() {
		firstRunDone();
		int starts = 1;
		StartActivity start;
		do {
			start = restart();
			starts++;
		} while (ShadowDialog.getLatestDialog() == null && starts < 30);
		// The reminder must need at least four starts in all, counting the first run.
		assertTrue("starts: " + starts, starts > 3 && starts < 30);
		assertYesOpensStorePage(start, R.string.ratingReminderHeader);

		// Once answered, it stays away for at least as many starts again.
		for (int i = 0; i < starts; i++) {
			restart();
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	private static void setLatestVersion(int versionCode) {
		// Setting the latest version as a Remote Config default is enough for the reminder service
		// to read it here.
		FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap(
				UpdateReminderService.REMOTE_CONFIG_LATEST_VERSION, versionCode));
	}

	@Test
	public void newerVersionShowsUpdateReminderAndHoldsMultiplayerBack() {
		// 26 is expected to count as newer than the installed version, and 25 in the next test as
		// the same.
		setLatestVersion(26);
		firstRunDone();
		StartActivity start = restart();
		start.findViewById(R.id.buttonMultiplayer).performClick();
		assertYesOpensStorePage(start, R.string.updateReminderHeader);
		ShadowDialog.reset();
		// The reminder also holds the open-games button back, and no activity is started.
		start.findViewById(R.id.buttonMultiplayerOpenGames).performClick();
		assertEquals(start.getString(R.string.updateReminderHeader), title());
		assertNull(shadowOf(start).getNextStartedActivity());

		start = restart();
		assertEquals(start.getString(R.string.updateReminderHeader), title());
	}

	@Test
	public void sameVersionShowsNoReminderAndOpensMultiplayer() {
		setLatestVersion(25);
		firstRunDone();
		restart();
		StartActivity start = restart();
		assertNull(ShadowDialog.getLatestDialog());
		start.findViewById(R.id.buttonMultiplayer).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MultiplayerStartActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
