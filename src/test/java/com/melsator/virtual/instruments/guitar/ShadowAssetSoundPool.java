/*
 * Stands in for SoundPool in tests that list this shadow, with ids drawn from one counter shared
 * by every pool and completion reported through the main looper rather than during the load call.
 */
package com.melsator.virtual.instruments.guitar;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Plays the host's part that Robolectric leaves out: loads of asset files get ids and report completion; plays are recorded. */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    public static final List<Integer> played = new ArrayList<>();
    /**
     * Static and never reset, so ids keep rising across pools and tests in one run; the first load
     * returns 1.
     */
    private static int nextId;
    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener listener;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        final int id = ++nextId;
        // Completion is posted, so it fires only when a test idles the main looper; the listener
        // is read at that time, so one set after the load still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoadComplete(pool, id, 0);
            }
        });
        return id;
    }

    /**
     * Applied only from API 34; returns the sound id as the stream id.
     */
    @Implementation(minSdk = 34)
    @Override
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
        played.add(soundId);
        return soundId;
    }
}
