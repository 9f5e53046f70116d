/*
 * Robolectric tests cover the saved-recordings screen: its list, its player controls, deleting,
 * and lifecycle and time-zone behaviour. The record helper writes a file and a matching database
 * row, and registers a duration with ShadowMediaPlayer, so the activity's player reports that
 * length. open builds the activity and drains the main looper; click does the same after each tap.
 * time gives the expected mm:ss text for a number of milliseconds, and the tests compare it with
 * what the screen shows.
 */
package com.melsator.virtual.instruments.guitar.view.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecordStorageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        // Only the database singleton is reset; the fresh instance is opened here so the helper
        // can insert rows before any activity starts.
        Singletons.reset(MyDatabase.class);
        db = MyDatabase.getInstance(app);
        db.open();
        // INTER_COUNT is static, so it is reset to 1 for the back-navigation assertions.
        MyUtils.INTER_COUNT = 1;
    }

    /** Stores a recording as Play chord does (file + item_record row); the host's player knows its length. */
    private File record(String name, int ms) throws IOException {
        // The file name is the lower-cased name plus -chord.mp3, while the row is named name +
        // ".mp3", so the screen shows the row name, not the file name.
        File file = new File(app.getExternalFilesDir(null), "record/" + name.toLowerCase() + "-chord.mp3");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // The third field is a date string built from the length, for example 8000 ms gives
        // "10:08:00 01-02-2024"; it only stays this shape while ms is below 10000.
        db.setRecordItem(name + ".mp3", file.getPath(), "10:0" + ms / 1000 + ":00 01-02-2024");
        // Registering MediaInfo under the file's URI makes a MediaPlayer opened on this file
        // report ms as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    private static RecordStorageActivity open() {
        RecordStorageActivity a = Robolectric.buildActivity(RecordStorageActivity.class).setup().get();
        // Idling after setup lets the list load and the first selection finish before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String time(int ms) {
        // Minutes come from whole 60000 ms blocks and seconds from the rest, for example 65000 ms
        // gives "01:05".
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheRecordingsWhoseFileExistsOrTheEmptyText() throws IOException {
        record("Alpha", 5000);
        // Gone keeps its row but loses its file, to check that the screen leaves out recordings
        // whose file is gone.
        assertTrue(record("Gone", 3000).delete());
        record("Beta", 8000);
        RecordStorageActivity a = open();
        RecyclerView list = a.findViewById(R.id.record_list);
        assertEquals("Playlist(2)", text(a, R.id.record_playlist_count));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.record_tv_empty).getVisibility());
        // Opening the screen also removes the row whose file was missing, leaving two rows in the
        // database, and Alpha is selected first.
        assertEquals(2, db.getRecord().size());
        assertEquals("Alpha.mp3", text(a, R.id.record_current_name));

        for (int i = 0; i < 2; i++) {
            // After both files are deleted, reopening must show the empty text and prune every
            // row.
            new File(db.getRecord().get(i).getFilePath()).delete();
        }
        a = open();
        assertEquals("Playlist(0)", text(a, R.id.record_playlist_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_tv_empty).getVisibility());
        assertEquals(0, db.getRecord().size());
    }

    @Test
    public void tappedRecordingPlaysPausesAndSeeks() throws IOException {
        record("Alpha", 5000);
        record("Beta", 8000);
        RecordStorageActivity a = open();
        RecyclerView list = a.findViewById(R.id.record_list);
        // Adapter position 1 is Beta; the path field then shows the stored date string, and the
        // seek bar's maximum equals the registered 8000 ms.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta.mp3", text(a, R.id.record_current_name));
        assertEquals("10:08:00 01-02-2024", text(a, R.id.record_current_path));
        assertEquals(time(8000), text(a, R.id.record_time_end));
        SeekBar seek = a.findViewById(R.id.record_seekbar);
        assertEquals(8000, seek.getMax());

        click(a, R.id.record_play);
        // Two seconds of looper time while playing move the bar to 2000; a second press pauses, so
        // another two seconds leave it there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, seek.getProgress());
        click(a, R.id.record_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, seek.getProgress());

        seek.setProgress(6000);
        // setProgress alone does not fire the touch-release callback, so the test calls
        // onStopTrackingTouch to seek to 6000; one more second of play reaches 7000.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        click(a, R.id.record_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7000, seek.getProgress());
        assertEquals(time(7000), text(a, R.id.record_time_current));
    }

    @Test
    public void nextAndPreviousMoveTheSelection() throws IOException {
        record("Alpha", 5000);
        record("Beta", 8000);
        RecordStorageActivity a = open();
        // Prev on the first item and next on the last item leave the selection where it is, and
        // each move updates the end time.
        click(a, R.id.record_prev);
        assertEquals("Alpha.mp3", text(a, R.id.record_current_name));
        click(a, R.id.record_next);
        assertEquals("Beta.mp3", text(a, R.id.record_current_name));
        assertEquals(time(8000), text(a, R.id.record_time_end));
        click(a, R.id.record_next);
        assertEquals("Beta.mp3", text(a, R.id.record_current_name));
        click(a, R.id.record_prev);
        assertEquals("Alpha.mp3", text(a, R.id.record_current_name));
        assertEquals(time(5000), text(a, R.id.record_time_end));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws IOException {
        record("Alpha", 5000);
        File beta = record("Beta", 8000);
        RecordStorageActivity a = open();
        click(a, R.id.record_next);
        click(a, R.id.record_remove);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the question and leaves the file in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(beta.exists());
        click(a, R.id.record_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, idle lets the deletion and refresh run, so Alpha, the only
        // recording left, becomes current.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(beta.exists());
        assertEquals(1, db.getRecord().size());
        assertEquals("Playlist(1)", text(a, R.id.record_playlist_count));
        assertEquals("Alpha.mp3", text(a, R.id.record_current_name));
    }

    @Test
    public void durationsShowMinutesAndSecondsInAHalfHourTimeZone() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is offset from UTC by a half hour, so the 00:08 expectation only holds if
        // the length is not shifted by that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            record("Alpha", 8000);
            RecordStorageActivity a = open();
            assertEquals("00:08", text(a, R.id.record_time_end));
        } finally {
            // The default zone is global to the JVM, so it is restored even when the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void returningToTheAppKeepsTheSelectedRecording() throws IOException {
        record("Alpha", 5000);
        record("Beta", 8000);
        ActivityController<RecordStorageActivity> controller = Robolectric.buildActivity(RecordStorageActivity.class).setup();
        RecordStorageActivity a = controller.get();
        click(a, R.id.record_next);
        click(a, R.id.record_play);
        // A full background and foreground cycle while Beta plays must keep Beta selected and its
        // end time shown.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta.mp3", text(a, R.id.record_current_name));
        assertEquals(time(8000), text(a, R.id.record_time_end));
    }

    @Test
    public void backShowsTheExitInterstitialEveryNthTime() {
        RecordStorageActivity a = open();
        // With the counter at 1, back finishes the activity and the counter becomes 2; starting
        // from 3, the next back sets it to 1.
        click(a, R.id.record_back);
        assertTrue(a.isFinishing());
        assertEquals(2, MyUtils.INTER_COUNT);
        MyUtils.INTER_COUNT = 3;
        a = open();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(1, MyUtils.INTER_COUNT);
    }
}
