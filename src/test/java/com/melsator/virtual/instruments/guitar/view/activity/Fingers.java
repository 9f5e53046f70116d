package com.melsator.virtual.instruments.guitar.view.activity;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.melsator.virtual.instruments.guitar.ShadowAssetSoundPool;
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** Loaded sounds as the launcher leaves them (idList.get(n) = n + 1, then 40 zeros), touches on a view, a press of Record. */
public class Fingers {
    /**
     * Sets idList as the launcher leaves it, note n with id n + 1, and clears the recorded plays.
     */
    public static void loadSounds() {
        SplashScreenActivity.idList = new ArrayList<>();
        for (int i = 0; i < 40; i++) SplashScreenActivity.idList.add(i + 1);
        SplashScreenActivity.soundPool = new SoundPool.Builder().build();
        ShadowAssetSoundPool.played.clear();
    }

    /** Puts a finger down at the first (x, y) pair, moves it through the others and lifts it. */
    public static void slide(View view, float... xy) {
        // Points are 20 ms apart: slide(v, 0, 0, 50, 0) sends down at 1000, move at 1020 and up at
        // 1040.
        long t = 1000;
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
        // The finger lifts at the last pair.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Presses Record and answers the permission request as the system does once both are granted. */
    public static void pressRecord(Activity activity, View record) {
        // Granted first, so the activity's own permission check passes as well.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        record.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is answered as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
