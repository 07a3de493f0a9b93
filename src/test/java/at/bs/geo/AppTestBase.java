package at.bs.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import at.bs.geo.activity.StartActivity;

import com.google.android.gms.games.PlayGamesStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared start for the app's tests: the stand-ins' static state is cleared, and the app is started as
 * the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetStandIns() {
		PlayGamesStandIn.reset();
		// Empty defaults make remote values read as 0, so no test sees an update unless it sets
		// one.
		FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
	}

	/** Activities outlive their test, so ORMLite's shared helper would carry this test's database into the next. */
	@After
	public void forgetDatabaseHelper() {
		OpenHelperManager.setHelper(null);
	}

	/** Starts StartActivity from the launcher intent; on a first run waits for the database and closes the update dialog. */
	protected StartActivity startApp() {
		// The launcher action and category make this start look like a tap on the app icon.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("at.bs.geo", StartActivity.class.getName());
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an open AlertDialog with a positive button is closed. Any other dialog is left for
		// the test.
		if (dialog instanceof AlertDialog && dialog.isShowing()
				&& ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			// Clicked only once enabled, that is after the first-run work behind it has finished.
			waitUntilEnabled((AlertDialog) dialog);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		return activity;
	}

	/** Waits (background thread plus main looper) until the dialog's OK button is enabled. */
	protected static void waitUntilEnabled(AlertDialog dialog) {
		waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	/** Lets background threads and the main looper run until the condition holds, 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) {
		// 1000 rounds of 10 ms give the 10 s limit. The sleep lets real threads progress, and idle
		// runs what they posted to the main looper.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			sleep(10);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Builds and resumes the activity that the given one started last. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent, so each started activity can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Moves the main looper clock forward and runs the posts that fall due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
