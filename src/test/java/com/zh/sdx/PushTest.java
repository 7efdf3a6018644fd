/*
 * Feeds Firebase message intents to the messaging service, taps the notifications it posts through
 * their pending intents, and checks how the handler screen shows the message. If a screen of the
 * app is alive, the handler shows the dialog itself; if not, it keeps the text under push_body and
 * the home screen shows it. The token path is covered too: a new token is stored locally and sent
 * to the server for the logged-in user.
 */
package com.zh.sdx;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zh.PushBroadCast;
import com.zh.PushHandlerActivity;
import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.firbase.MyFirebaseMessagingService;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private static final String BODY = "Your power bank was returned";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void runService(Intent intent) {
        // Builds the service on the intent and delivers it once through startCommand, as the
        // system does for one message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification[] notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
    }

    /** Firebase delivers the messages in turn; the person taps the first one's notification. */
    private static PushHandlerActivity tapPush(String... later) throws Exception {
        runService(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", BODY));
        for (String body : later) {
            // The pause separates the deliveries in time; the count check below then requires each
            // message to have its own notification.
            Thread.sleep(2);
            runService(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", body));
        }
        Notification[] shown = notifications();
        assertEquals(1 + later.length, shown.length);
        for (Notification notification : shown) {
            assertEquals("PowerShare", notification.extras.getString(Notification.EXTRA_TITLE));
            if (BODY.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                // Sending the content intent acts as the person's tap; only the notification
                // carrying BODY is tapped.
                notification.contentIntent.send();
            }
        }
        return next(PushHandlerActivity.class);
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the tapped message's own text, not a later message's.
        assertEquals(BODY, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServer() throws Exception {
        String login = loggedIn();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Once the token is read, the next started service must carry the new-token action;
        // running it stores and uploads the token.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(FirebaseMessagingService.ACTION_NEW_TOKEN, started.getAction());
        runService(started);
        assertEquals(token, SharePreferencesUtil.getStringData("fire_base_token"));
        // The upload is asynchronous, so the server's token for this login is polled.
        until(() -> token.equals(server.pushToken(login)));
    }

    @Test
    public void theHomeScreenSendsTheCurrentToken() throws Exception {
        String login = loggedIn();
        open(MainActivity.class);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        until(() -> token.equals(server.pushToken(login)));
    }

    @Test
    public void withTheAppAliveATappedPushShowsItsOwnTextUntilOk() throws Exception {
        open(MainActivity.class);
        PushHandlerActivity handler = tapPush("Your monthly pass ends tomorrow");
        assertEquals(BODY, handler.getIntent().getStringExtra("body"));
        // With the home screen alive, the handler shows the dialog itself and finishes once OK is
        // pressed.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(handler::isFinishing);
    }

    @Test
    public void withTheAppNotAliveATappedPushStartsTheAppAndTheHomeScreenShowsItUntilRead() throws Exception {
        PushHandlerActivity handler = tapPush();
        // With no screen alive, the handler stores the message and stays open while the launcher
        // leads to the home screen, which shows the dialog.
        assertEquals(BODY, SharePreferencesUtil.getStringData("push_body"));
        assertFalse(handler.isFinishing());
        next(LauncherActivity.class);
        next(MainActivity.class);
        AlertDialog dialog = shownDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !dialog.isShowing());
        // OK clears the stored message to an empty string, so the reopened home screen shows no
        // new dialog and the latest dialog is still the old one.
        assertEquals("", SharePreferencesUtil.getStringData("push_body"));
        open(MainActivity.class);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBroadcastShowsTheStoredMessage() {
        open(MainActivity.class);
        SharePreferencesUtil.saveStringData("push_body", BODY);
        // Without a body extra, the broadcast falls back to the stored message.
        app().sendBroadcast(new Intent(app(), PushBroadCast.class));
        PushHandlerActivity handler = next(PushHandlerActivity.class);
        assertEquals(BODY, handler.getIntent().getStringExtra("body"));
        shownDialog();
    }

    @Test
    public void theBroadcastShowsTheMessageItCarries() {
        open(MainActivity.class);
        SharePreferencesUtil.saveStringData("push_body", "An older message");
        // A body extra takes precedence over the older stored message.
        app().sendBroadcast(new Intent(app(), PushBroadCast.class).putExtra("body", BODY));
        assertEquals(BODY, next(PushHandlerActivity.class).getIntent().getStringExtra("body"));
        shownDialog();
    }

    @Test
    public void aMessageWithoutDataShowsNothing() {
        // An intent with no body yields neither a notification nor a started screen.
        runService(new Intent("com.google.firebase.MESSAGING_EVENT"));
        assertEquals(0, notifications().length);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }
}
