/*
 * Turns incoming Firebase Cloud Messaging notifications into local notifications that open
 * MainActivity. After each one it may post a separate "new version" notice that links to the app's
 * store page. That notice needs the Remote Config value config_version above 9 and the current
 * hour to be 06. A date kept in SharedPreferences limits it to once per calendar day. Failures in
 * either notification are caught and printed, not thrown.
 */
package com.melsator.virtual.instruments.guitar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification payload, so they post nothing and skip the
        // version check too.
        if (remoteMessage.getNotification() != null) {
            createNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            updateVersion();
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only passed to the superclass and is not stored here.
        super.onNewToken(token);
    }

    /**
     * On Android O and later, a notification needs its channel to exist first. Creating a channel
     * that already exists only updates its name and description.
     */
    public void createNotification(String title, String content) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChanel = new NotificationChannel(getString(R.string.default_notification_channel_id), "VI_Notifications", NotificationManager.IMPORTANCE_HIGH);
                    mChanel.setDescription("Channel description virtual instruments");
                    mChanel.enableLights(true);
                    mChanel.setLightColor(Color.BLUE);
                    // The pattern is no delay, vibrate 1000 ms, pause 500 ms, then vibrate 1000
                    // ms.
                    mChanel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChanel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChanel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));
            mBuilder.setSmallIcon(R.drawable.ic_app_square)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setLights(Color.BLUE, 3000, 3000)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setTicker(title).setContentText(content).setContentIntent(resultIntent);
            // Sound, vibration and lights set on the builder apply below Android O; from O on, the
            // channel's settings govern them.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setVibrate(new long[]{0, 1000, 500, 1000});
            // The fixed id 0 makes each new message replace the previous message notification.
            notificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the update notification once a day, during the 06 hour, when the remote config version is above 9
    private void updateVersion() {
        try {
            // This reads the currently activated Remote Config value. An empty or non-numeric
            // value throws NumberFormatException, which the catch below absorbs, so no update
            // notice is shown.
            if (Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("config_version")) > 9) {
                // "HH" gives a zero-padded 24-hour value, so at 06:45 h is "06" and matches, while
                // at 16:00 h is "16" and does not.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                Date time = Calendar.getInstance().getTime();
                String h = simpleDateFormat.format(time);
                String d = simpleDateFormat1.format(time);
                // The stored date starts as "", so the first qualifying check passes. The date is
                // saved before createNoti runs, so a failure there still uses up that day.
                if (h.contains("06") && !getDateUpdate(this).equals(d)) {
                    MyFirebaseMessagingService.putDateUpdate(this, d);
                    createNoti();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNoti() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChanel = new NotificationChannel("update_version", "Noti Update Version", NotificationManager.IMPORTANCE_HIGH);
                mChanel.setDescription("Update lastest version");
                mChanel.enableLights(true);
                mChanel.setLightColor(Color.BLUE);
                mChanel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChanel.enableVibration(true);
                notificationManager.createNotificationChannel(mChanel);
            }
            try {
                Intent intent;
                try {
                    // The market: link opens the store app directly. When no app can resolve it,
                    // the code falls back to the web page.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) == null)
                        throw new ActivityNotFoundException();
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                // This intent differs in action and data from the one in createNotification, so
                // request code 0 here does not overwrite that pending intent.
                PendingIntent rp = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "update_version");
                mBuilder.setSmallIcon(R.drawable.ic_app_square)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_app_square))
                        .setContentTitle(getString(R.string.app_name) + " have a new Version")
                        .setContentText("Please update now to make your app work best")
                        .setContentIntent(rp)
                        .setPriority(Notification.PRIORITY_MAX)
                        .addAction(android.R.drawable.ic_menu_upload, "Update", rp).setOngoing(false);
                // Id 2542 differs from 0, so the update notice and the message notification do not
                // replace each other.
                notificationManager.notify(2542, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These are the preference file name and key for the last update-notice date. Changing either
     * loses the stored date and lets the notice show again the same day.
     */
    public static final String VERS_NE = "hdhdfdh";
    public static final String VERS_NE_DA = "nncsdgxb";
    public static void putDateUpdate(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(VERS_NE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(VERS_NE_DA, value);
        // commit writes synchronously, so the date is saved before createNoti is called.
        editor.commit();
    }

    public static String getDateUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(VERS_NE, MODE_PRIVATE);
        // Returns "" when nothing has been saved yet, which never equals a formatted yyyy-MM-dd
        // date.
        return sp.getString(VERS_NE_DA, "");
    }
}
