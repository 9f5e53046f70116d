/*
 * Exercises MyDatabase on a fresh singleton. Chord and rhythm game items live in separate tables
 * that can share ids, each with its own lock type and high score. Train items, guitar locks,
 * records removed by path, and a daily gift counter kept per date string are checked too.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.melsator.virtual.instruments.guitar.Singletons;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.model.object.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(MyDatabase.class);
        db = MyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    @Test
    public void gameItemsUnlockAndKeepHighScorePerTable() {
        // The sixth constructor argument is read back as the lock type: Song's 1 becomes 0 after
        // unlocking, while Beat's 2 stays 2.
        db.setGameChordItem(new ItemGameSong(1, "Song", "d", 2, 0, 1, "http://x/Song.zip", ""));
        db.setGameRhythmItem(new ItemGameSong(1, "Beat", "d", 1, 0, 2, "", ""));
        // Type 1 picks the chord table, so the rhythm item with the same id 1 keeps its lock.
        db.unlockGameItem(1, 1);
        db.setHighScoreGameRhythmItem(1, 300);

        ItemGameSong chord = db.getGameChordItem(1);
        assertEquals(0, chord.getLockType());
        assertEquals("http://x/Song.zip", chord.getLinkJson());
        // The rhythm score of 300 for id 1 does not reach the chord item with id 1.
        assertEquals(0, db.getHighScoreGameChordItem(1));
        assertEquals(2, db.getGameRhythmItem(1).getLockType());
        assertEquals(300, db.getHighScoreGameRhythmItem(1));
        // A missing chord item comes back as an item with id 0, while a missing train item below
        // comes back as null.
        assertEquals(0, db.getGameChordItem(9).getId());

        db.unlockAllGameRhythm();
        assertEquals(0, db.getAllGameRhythmItem().get(0).getLockType());
    }

    @Test
    public void trainItemsAndGuitarLocks() {
        db.setTrainItem(new ItemGameSong(4, "C, G, Am, F", "", 1, 0, 1, "", ""));
        db.unlockTrainItem(4);
        db.setHighScoreTrainItem(4, 20);
        assertEquals(0, db.getTrainItem(4).getLockType());
        assertEquals(20, db.getHighScoreTrainItem(4));
        assertNull(db.getTrainItem(5));

        // Guitar 2 starts locked as 1 and reads 0 once unlocked.
        assertEquals(1, db.getLockGuitar(2));
        db.unlockGuitar(2);
        assertEquals(0, db.getLockGuitar(2));
        db.unlockAllGuitar();
        assertEquals(0, db.getLockGuitar(3));
        // Guitar 4 still reads -1 after unlockAllGuitar, even though that call sets guitar 3 to 0.
        assertEquals(-1, db.getLockGuitar(4));
    }

    @Test
    public void recordsAndDailyGiftOfADate() {
        db.setRecordItem("take.mp3", "/x/a-chord.mp3", "10:00:00 01-01-2026");
        db.setRecordItem("other.mp3", "/x/b-solo.mp3", "11:00:00 01-01-2026");
        // Removal matches the file path, not the display name, so only other.mp3 remains.
        db.removeRecord("/x/a-chord.mp3");
        List<Record> records = db.getRecord();
        assertEquals(1, records.size());
        assertEquals("other.mp3", records.get(0).getName());

        // The same date key that Ads uses when it counts daily gifts.
        String today = com.melsator.virtual.instruments.guitar.dataset.MySetting.getCurrentDate();
        assertEquals(0, db.getDailyGift(today));
        db.setDailyGift(today, 3);
        assertEquals(3, db.getDailyGift(today));
        // A date with no stored gift reads 0.
        assertEquals(0, db.getDailyGift("01-01-2000"));
    }
}
