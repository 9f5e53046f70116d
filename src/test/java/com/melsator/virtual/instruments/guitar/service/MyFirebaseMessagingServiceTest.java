/*
 * Hands MyFirebaseMessagingService a notification message built from a raw data bundle, bypassing
 * the messaging transport, and inspects what it posts. The title and body must carry over, the
 * channel named by default_notification_channel_id must exist with high importance, and a tap must
 * open MainActivity in a new task.
 */
package com.melsator.virtual.instruments.guitar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationMessageIsShownAndOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // Keys under gcm.n. are where RemoteMessage reads its notification part, so the service
        // receives a message that carries a title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New songs");
        data.putString("gcm.n.body", "Three new chord games are waiting");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post under id 0; any other id leaves this null and the next line
        // throws.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New songs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new chord games are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The channel has to be registered with the manager, not just named on the notification.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.getChannelId()).getImportance());
        // Unwraps the PendingIntent into the intent it would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
