/*
 * Static, stateless helpers for the app's screens: logging analytics events, checking runtime
 * permissions, opening an email draft or a store page, deleting a file and testing the active
 * network.
 */
package com.melsator.virtual.instruments.guitar.dataset;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.melsator.virtual.instruments.guitar.R;

import java.io.File;

public class Helper {

    /**
     * Only writes the event to logcat at info level; the context argument is unused.
     */
    public static void pushEventFirebase(Context context, String event) {
        Log.i("Analytics", event);
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void feedback(Activity activity) {
        // ACTION_SENDTO with a bare mailto: uri offers only email apps, with no recipient filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void callPlayStore(Context context, String packageName) {
        try {
            // If no app handles market: links, the catch opens the same page in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected yet.
        return info != null && info.isConnected();
    }
}
