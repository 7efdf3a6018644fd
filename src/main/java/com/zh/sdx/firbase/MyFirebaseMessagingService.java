/*
 * Receives Firebase events: new push tokens are stored and uploaded, and data messages become
 * notifications. A data message's "body" is carried in an Intent to PushHandlerActivity, wrapped
 * in a PendingIntent, and attached to a notification on a low-importance channel. Each
 * notification gets a random id between 1000 and 1999 and is dismissed when tapped.
 */
package com.zh.sdx.firbase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zh.PushHandlerActivity;
import com.zh.sdx.R;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Saving comes first because CloudMessage.sendToken() reads the token back from
        // preferences; reversed, it would upload the previous token.
        SharePreferencesUtil.saveStringData("fire_base_token", token);
        Log.d("POWERSHAREPUSH", "firebasetoken received");
        CloudMessage.sendToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> messageData = remoteMessage.getData();
        // Only data payloads with at least one entry are handled; the body is null when there is
        // no "body" key.
        if (messageData != null && messageData.size() > 0) {
            goLaunchPage(this, messageData.get("body"), true);
            Log.d("POWERSHAREPUSH", "received message " + messageData.get("body"));
        }
    }

    /**
     * showNotification is always true from onMessageReceived; the false branch instead fires the
     * intent at once.
     */
    private void goLaunchPage(Context context, String body, boolean showNotification) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        Intent contentIntent = new Intent(context, PushHandlerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("body", body);
        // The body is put in twice under the same key, once as a plain extra and once through the
        // Bundle.
        contentIntent.putExtra("body", body);
        contentIntent.putExtras(bundle);
        stackBuilder.addNextIntent(contentIntent);

        // A request code from the time of arrival gives each message its own PendingIntent, so each
        // notification opens with its own body.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (showNotification) {
            showNotification(context, "PowerShare", body, pendingIntent);
        } else {
            try {
                // Sending throws CanceledException if the PendingIntent has been cancelled; it is
                // only printed.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String NOTIFICATION_CHANNEL_ID = "1";
    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "powershare";

    private void showNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating one with an existing id on
        // later messages leaves its importance as first set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            channel.setShowBadge(false);
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setNumber(1);
        Notification notification = builder.build();
        // Auto cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Assigning replaces any other defaults, leaving only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;

        // Math.random() is in [0, 1), so the id is 1000 to 1999; a repeated id replaces the
        // earlier notification.
        int notificationId = (int) (Math.random() * 1000 + 1000);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

}
