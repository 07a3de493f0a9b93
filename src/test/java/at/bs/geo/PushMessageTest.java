/*
 * Covers push messages from receipt to the dialog shown on start. A message is handed to the
 * messaging service directly; one with a data payload produces a notification whose tap intent
 * starts StartActivity with the recognised data keys as extras. Starting StartActivity with such
 * an intent shows a message dialog built from those extras, whose positive button opens a website
 * or a Play Store page. The tapped helper builds these intents by hand to test one extras
 * combination at a time, and each test first completes the first run so the update dialog does not
 * hide the message dialog.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.geo.activity.StartActivity;
import at.bs.geo.services.notification.CustomFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void messageWithDataBecomesNotificationWhoseTapShowsTheDialogOnce() {
		RemindersTest.firstRunDone();
		CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);
		// The notification manager's shadow records posted notifications, so their count and
		// content can be read back.
		ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
		service.onMessageReceived(new RemoteMessage("sender", null, "News", "New questions"));
		// A message without data posts nothing.
		assertEquals(0, notifications.size());

		HashMap<String, String> data = new HashMap<>();
		data.put("info", "200 new questions");
		data.put("title", "Quiz news");
		data.put("icon", "flag_austria");
		data.put("www", "https://example.com/news");
		// The key other is not one the app reads, so it must not reach the tap intent.
		data.put("other", "dropped");
		service.onMessageReceived(new RemoteMessage("sender", data, "News", "New questions"));
		Notification notification = notifications.getNotification(0);
		assertEquals("News", shadowOf(notification).getContentTitle());
		assertEquals("New questions", shadowOf(notification).getContentText());
		// The saved intent is the one the notification's pending intent would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
		assertFalse(tap.hasExtra("other"));

		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, tap).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quiz news", text(dialog, R.id.textViewTitle));
		assertEquals("200 new questions", text(dialog, R.id.textViewBodyText));
		assertEquals(controller.get().getString(R.string.messageDialogQuestionOpenWebsite), text(dialog, R.id.textViewOpenQuestion));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewOpenQuestion).getVisibility());
		// The icon extra is a drawable name, resolved here to R.drawable.flag_austria.
		assertEquals(R.drawable.flag_austria,
				shadowOf(((ImageView) dialog.findViewById(R.id.imageIcon)).getDrawable()).getCreatedFromResId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://example.com/news", shadowOf(controller.get()).getNextStartedActivity().getDataString());

		ShadowDialog.reset();
		// Pausing and resuming the same activity must not show the message again; the dialog
		// appears once per tap.
		controller.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());

		// the next message's notification carries its own extras; an empty title, a new string as out of a
		// Bundle, shows the app name
		data.put("title", new String());
		service.onMessageReceived(new RemoteMessage("sender", data, new String(), "New questions"));
		// Reading id 0 again yields the second message's notification, whose empty title falls
		// back to the app name.
		notification = notifications.getNotification(0);
		assertEquals(service.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		Robolectric.buildActivity(StartActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
		assertEquals(service.getString(R.string.app_name), text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.textViewTitle));
	}

	/** Starts the app as a message's tap does, with the given extras, and returns the dialog shown or null. */
	private static AlertDialog tapped(StartActivity[] start, String... extras) {
		// Extras come as key, value pairs; an odd count indexes past the end and throws.
		Intent tap = new Intent().setClassName("at.bs.geo", StartActivity.class.getName());
		for (int i = 0; i < extras.length; i += 2) tap.putExtra(extras[i], extras[i + 1]);
		// Resetting first makes a null result mean that this start showed no dialog.
		ShadowDialog.reset();
		// The new activity is handed back through the one-element array, since the return value is
		// the dialog.
		start[0] = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void storeLinkPlainMessageAndNoInfo() {
		RemindersTest.firstRunDone();
		StartActivity[] start = new StartActivity[1];
		AlertDialog dialog = tapped(start, "info", "Try it", "store", "at.bs.euro2016");
		assertEquals(start[0].getString(R.string.messageDialogQuestionOpenPlayStore), text(dialog, R.id.textViewOpenQuestion));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The store extra is a package name appended to the Play Store details address.
		assertEquals("https://play.google.com/store/apps/details?id=at.bs.euro2016",
				shadowOf(start[0]).getNextStartedActivity().getDataString());

		dialog = tapped(start, "info", "Hello");
		assertEquals(start[0].getString(R.string.app_name), text(dialog, R.id.textViewTitle));
		// Without www or store the question line is hidden and the button reads OK, and without an
		// icon extra the app icon is used.
		assertEquals(View.GONE, dialog.findViewById(R.id.textViewOpenQuestion).getVisibility());
		assertEquals(start[0].getString(R.string.dialog_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(R.drawable.icon, shadowOf(((ImageView) dialog.findViewById(R.id.imageIcon)).getDrawable()).getCreatedFromResId());

		// No info extra means no dialog at all, even with a title and a link.
		assertNull(tapped(start, "title", "No info", "www", "https://example.com"));

		// a link that no app opens: yes just closes the dialog
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, Robolectric refuses to start an intent that nothing resolves,
		// as with this scheme-less address.
		dialog = tapped(start, "info", "Hi", "www", "example.com");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
