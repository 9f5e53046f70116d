package com.melsator.virtual.instruments.guitar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plays the host's part for game songs (the files DownloadManager would write, media durations, Lottie loads on the main thread) and steps the clock. */
public class GameSongs {
    /**
     * For example game/chord/Song under the app's external files dir.
     */
    public static File dir(String type, String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game/" + type + "/" + name);
    }

    /** The zip the song's link serves: NAME.json and NAME.wav. */
    public static byte[] zip(String name, String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name + ".json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name + ".wav"));
            // The wav holds only the four RIFF bytes; durations come from host(), not from the
            // file.
            zip.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        return out.toByteArray();
    }

    public static void write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders so store() works in an empty dir.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A song already on the device. */
    public static void store(String type, String name, String json) throws IOException {
        write(new File(dir(type, name), name + ".json"), json.getBytes(StandardCharsets.UTF_8));
        write(new File(dir(type, name), name + ".wav"), new byte[]{'R', 'I', 'F', 'F'});
    }

    /** Every sound the player opens lasts durationMs; Lottie composes on the calling thread. */
    public static void host(final int durationMs) {
        // Every source the player opens reports durationMs, whatever the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Lottie tasks run inline instead of on a background executor.
        LottieTask.EXECUTOR = Runnable::run;
        // frames (animations) wait for the clock instead of moving it
        ShadowChoreographer.setPaused(true);
    }

    /** Steps the paused main looper: frames wait for the clock, so the clock moves in small steps. */
    public static void after(long ms) {
        // Rounds up to whole 20 ms steps: after(50) runs three steps, 60 ms.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void until(BooleanSupplier done) {
        // Fails after 30 000 ms of simulated time without done becoming true.
        for (int t = 0; !done.getAsBoolean(); t += 20) {
            assertTrue("timed out", t < 30000);
            after(20);
        }
    }

    public static void touch(View v, int action, float x, float y) {
        // Down time is 0 and the event time is the current uptime clock.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    public static String text(Object root, int id) {
        // Takes a Dialog, an Activity or a View.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id)
                : root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    public static String stars(Dialog d) {
        String s = "";
        for (int id : new int[]{R.id.dialog_end_game_star_1, R.id.dialog_end_game_star_2, R.id.dialog_end_game_star_3}) {
            int res = shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
            // Builds a string like "yellow yellow gray" from the three star drawables.
            s += (s.isEmpty() ? "" : " ") + (res == R.drawable.star_yellow ? "yellow" : "gray");
        }
        return s;
    }
}
