/*
 * Loads the 40 note samples of the chosen guitar from assets into a shared SoundPool and opens
 * MainActivity once every load has reported completion. The pool, the sample ids in idList and the
 * play settings are public statics, so other screens can play these sounds after this activity has
 * finished.
 */
package com.melsator.virtual.instruments.guitar.view.activity.main;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.virtual.instruments.guitar.dataset.MySetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    public static SoundPool soundPool;
    public static List<Integer> idList;
    public static float VOLUME = 1f;
    public static int PRIORITY = 1;
    public static int LOOP = 0;
    public static float RATE = 1f;
    private static final int SOUND_COUNT = 40;
    /**
     * Counts completion callbacks whatever their status; the screen advances when it equals
     * SOUND_COUNT, so exactly once, and never if an asset failed to open.
     */
    private int sizeLoaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At most ten samples can sound at once.
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                sizeLoaded++;
                if (sizeLoaded == SOUND_COUNT) {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
        // index n holds the note n semitones above the low E (file n + 1), as ChangeGuitarActivity reloads them
        String folder = "sounds/" + MySetting.getCurrentGuitar(this).toLowerCase() + "/";
        // Prefilled with zeros so each slot can be set by index; slots after a failed open keep 0.
        idList = new ArrayList<>();
        for (int i = 0; i < SOUND_COUNT; i++) {
            idList.add(0);
        }
        try {
            for (int i = 0; i < SOUND_COUNT; i++) {
                // File names are the index plus one, zero-padded: i = 0 opens 01.mp3 and i = 39
                // opens 40.mp3, for example under sounds/electric/ for the Electric guitar.
                AssetFileDescriptor descriptor = getAssets().openFd(folder + String.format("%02d.mp3", i + 1));
                idList.set(i, soundPool.load(descriptor, PRIORITY));
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
