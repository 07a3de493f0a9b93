package at.bs.geo.services.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import at.bs.geo.R;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.util.Constants;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns FCM notification messages that carry a data payload into a system notification that opens
 * StartActivity with that payload as extras.
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The data payload is only logged here. It is passed on below only when a notification
        // payload is also present.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String messageBody = remoteMessage.getNotification().getBody();
            String messageTitle = remoteMessage.getNotification().getTitle();
            Map<String,String> dataPayloadFromNotification = remoteMessage.getData();
            Log.d(TAG, "Message Notification Body: " + messageBody);
            sendNotification(messageTitle, messageBody, dataPayloadFromNotification);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     * @param dataPayloadFromNotification data payload passed on as intent extras.
     */
    private void sendNotification(String messageTitle, String messageBody, Map<String,String> dataPayloadFromNotification) {
        // A notification without any data keys is dropped, so no system notification is shown for
        // it.
        if(dataPayloadFromNotification == null || dataPayloadFromNotification.size() == 0)
            return; //  only custom notification messages with extras should be displayed

        Intent intent = new Intent(this, StartActivity.class);

        // CLEAR_TOP brings an already running StartActivity back to the top instead of stacking
        // another copy on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addExtrasToIntent(intent, dataPayloadFromNotification);

        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives a
        // pending intent not yet sent this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Falls back to the app name so the notification never has an empty title.
        if(messageTitle == null || messageTitle.isEmpty())
            messageTitle = getString(R.string.app_name);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The large icon is set only on Lollipop and later. Older versions show only the small
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification from this
        // service.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Only these six keys reach the activity. Any other data key is dropped.
     */
    private void addExtrasToIntent(Intent intent, Map<String,String> values) {
        addExtraToIntent(intent, values, Constants.MSG_KEY_INFO);
        addExtraToIntent(intent, values, Constants.MSG_KEY_FACEBOOK);
        addExtraToIntent(intent, values, Constants.MSG_KEY_ICON);
        addExtraToIntent(intent, values, Constants.MSG_KEY_PLAYSTORE);
        addExtraToIntent(intent, values, Constants.MSG_KEY_TITLE);
        addExtraToIntent(intent, values, Constants.MSG_KEY_WWW);
    }

    /**
     * Absent keys add no extra at all, not even an empty one.
     */
    private void addExtraToIntent(Intent intent, Map<String,String> values, String key) {
        if(values.containsKey(key)) {
            intent.putExtra(key, values.get(key));
        }
    }
}
