/*
 * Keeps rows for two game-item tables, training items, guitars, recordings and a per-date count,
 * through one shared instance whose open() must run first, because every method uses the database
 * field it sets. Items are written with ContentValues and read back by position into ItemGameSong
 * or Record, so each table's column order must match those constructors' argument order. The
 * unlock methods set a lock column to 0. Every single-row getter except getTrainItem falls back to
 * 0 or a placeholder when the row is missing. getDailyGift inserts a row the first time a date has
 * none, and setDailyGift can only update such a row.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.object.ItemGameSong;
import com.melsator.virtual.instruments.guitar.model.object.Record;

import java.util.ArrayList;
import java.util.List;

public class MyDatabase {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MyDatabase instance = null;
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase database;
    private MyDatabaseOpenHelper openHelper;

    private static String TABLE_TRAIN = "item_train";
    private static String TABLE_GAME_CHORD = "item_game_chord";
    private static String TABLE_GUITAR = "item_guitar";
    private static String TABLE_GAME_RHYTHM = "item_game_rhythm";
    private static String TABLE_RECORD = "item_record";
    private static String TABLE_DAILY = "item_daily";

    /**
     * Column names shared across tables: ID and LOCK are used for the guitar, train and both game
     * tables, and SCORE for the train and game tables.
     */
    private String LEVEL = "level";
    private String SCORE = "score";
    private String LOCK = "lock";
    private String ID = "id";
    private String NAME = "name";
    private String DESCRIPTION = "description";
    private String FILE_PATH = "file_path";
    private String TIME = "time";
    private String COUNT = "count";
    private String DATE = "date";
    private String LINK_JSON = "link_json";
    private String LINK_MUSIC = "link_music";

    private MyDatabase(Context context) {
        openHelper = new MyDatabaseOpenHelper(context);
    }

    /**
     * Only the Context from the first call reaches the helper; later contexts are ignored.
     */
    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MyDatabase(context);
        }
        return instance;
    }

    /**
     * Must be called before any other method here.
     */
    public void open() {
        database = openHelper.getWritableDatabase();
    }

    /**
     * Does nothing if open() was never called; the field keeps its reference after closing.
     */
    public void close() {
        if (database != null)
            database.close();
    }

    /*================================ ITEM GAME SONG ================================*/

    public void setGameChordItem(ItemGameSong itemGameSong) {
        // Writes the same eight fields that getGameChordItem reads back, using the item's own id
        // rather than one generated by the database.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, itemGameSong.getId());
        contentValues.put(NAME, itemGameSong.getName());
        contentValues.put(DESCRIPTION, itemGameSong.getDescription());
        contentValues.put(LEVEL, itemGameSong.getLevel());
        contentValues.put(SCORE, itemGameSong.getHighScore());
        contentValues.put(LOCK, itemGameSong.getLockType());
        contentValues.put(LINK_JSON, itemGameSong.getLinkJson());
        contentValues.put(LINK_MUSIC, itemGameSong.getLinkMusic());
        database.insert(TABLE_GAME_CHORD, null, contentValues);
    }

    public void setGameRhythmItem(ItemGameSong itemGameSong) {
        // Same as setGameChordItem, but inserts into the rhythm table.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, itemGameSong.getId());
        contentValues.put(NAME, itemGameSong.getName());
        contentValues.put(DESCRIPTION, itemGameSong.getDescription());
        contentValues.put(LEVEL, itemGameSong.getLevel());
        contentValues.put(SCORE, itemGameSong.getHighScore());
        contentValues.put(LOCK, itemGameSong.getLockType());
        contentValues.put(LINK_JSON, itemGameSong.getLinkJson());
        contentValues.put(LINK_MUSIC, itemGameSong.getLinkMusic());
        database.insert(TABLE_GAME_RHYTHM, null, contentValues);
    }

    public void unlockGuitar(int id) {
        // Sets lock to 0 for this guitar whatever its current value, unlike unlockAllGuitar, which
        // skips rows holding -1.
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCK, 0);

        database.update(TABLE_GUITAR, contentValues, ID + " = " + id, null);
    }

    public int getLockGuitar(int id) {
        // Returns 0 when no guitar has this id, the same value unlockGuitar writes.
        Cursor cursor = database.rawQuery("SELECT " + LOCK + " FROM " + TABLE_GUITAR + " WHERE " + ID + " = " + id, null);
        int lk = 0;
        while (cursor.moveToNext()) {
            lk = cursor.getInt(0);
        }
        cursor.close();
        return lk;
    }

    public ItemGameSong getGameChordItem(int id) {
        // Columns 0 to 7 are read by position in the constructor's order: int, two strings, int,
        // long score, int, two strings.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_GAME_CHORD + " WHERE " + ID + " = " + id, null);
        ItemGameSong itemGameSong = null;
        while (cursor.moveToNext()) {
            itemGameSong = new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getString(7));
        }
        cursor.close();
        // A missing id yields a placeholder with zero numbers and empty strings rather than null.
        if (itemGameSong != null) return itemGameSong;
        else return new ItemGameSong(0, "", "", 0, 0, 0, "", "");
    }

    public ItemGameSong getGameRhythmItem(int id) {
        // Same reading and placeholder fallback as getGameChordItem, on the rhythm table.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_GAME_RHYTHM + " WHERE " + ID + " = " + id, null);
        ItemGameSong itemGameSong = null;
        while (cursor.moveToNext()) {
            itemGameSong = new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getString(7));
        }
        cursor.close();
        if (itemGameSong != null) return itemGameSong;
        else return new ItemGameSong(0, "", "", 0, 0, 0, "", "");
    }

    public List<ItemGameSong> getAllGameChordItem() {
        // Returns every row; an empty table gives an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_GAME_CHORD, null);
        List<ItemGameSong> listItemGameSong = new ArrayList<>();
        while (cursor.moveToNext()) {
            listItemGameSong.add(new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getString(7)));
        }
        cursor.close();
        return listItemGameSong;
    }

    public List<ItemGameSong> getAllGameRhythmItem() {
        // Same as getAllGameChordItem, on the rhythm table.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_GAME_RHYTHM, null);
        List<ItemGameSong> listItemGameSong = new ArrayList<>();
        while (cursor.moveToNext()) {
            listItemGameSong.add(new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    cursor.getString(6),
                    cursor.getString(7)));
        }
        cursor.close();
        return listItemGameSong;
    }

    public void unlockGameItem(int id, int type) {
        String tableName = "";
        // Type 1 picks the chord table and type 2 the rhythm table; any other value leaves
        // tableName empty, and nothing is written.
        switch (type) {
            case 1:
                tableName = TABLE_GAME_CHORD;
                break;
            case 2:
                tableName = TABLE_GAME_RHYTHM;
                break;
        }

        ContentValues contentValues = new ContentValues();
        // The id written equals the id the WHERE clause selects, so the row keeps its id and only
        // lock changes.
        contentValues.put(ID, id);
        contentValues.put(LOCK, 0);
        if (!tableName.equals("")) database.update(tableName, contentValues, ID + "=" + id, null);
    }

    public void unlockAllGuitar() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCK, 0);
        // In SQL, lock != -1 is false for -1 and unknown for NULL, so rows holding either are left
        // as they are; every other lock becomes 0.
        database.update(TABLE_GUITAR, contentValues, LOCK + " != -1", null);
    }

    public void unlockTrainItem(int id) {
        ContentValues contentValues = new ContentValues();
        // Same id-preserving unlock as unlockGameItem, on the training table.
        contentValues.put(ID, id);
        contentValues.put(LOCK, 0);
        database.update(TABLE_TRAIN, contentValues, ID + "=" + id, null);
    }

    /*================================ ITEM TRAIN ================================*/

    public void setTrainItem(ItemGameSong itemGameSong) {
        // No link values are written for training items; the train getters pass empty strings for
        // the two link arguments instead of reading columns 6 and 7.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, itemGameSong.getId());
        contentValues.put(NAME, itemGameSong.getName());
        contentValues.put(DESCRIPTION, itemGameSong.getDescription());
        contentValues.put(LEVEL, itemGameSong.getLevel());
        contentValues.put(SCORE, itemGameSong.getHighScore());
        contentValues.put(LOCK, itemGameSong.getLockType());
        database.insert(TABLE_TRAIN, null, contentValues);
    }

    public List<ItemGameSong> getAllTrainItem() {
        // Reads columns 0 to 5 by position; an empty table gives an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_TRAIN, null);
        List<ItemGameSong> listItemGameSong = new ArrayList<>();
        while (cursor.moveToNext()) {
            listItemGameSong.add(new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    "", ""));
        }
        cursor.close();
        return listItemGameSong;
    }

    public ItemGameSong getTrainItem(int id) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_TRAIN + " WHERE " + ID + " = " + id, null);
        ItemGameSong itemGameSong = null;
        while (cursor.moveToNext()) {
            itemGameSong = new ItemGameSong(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getLong(4),
                    cursor.getInt(5),
                    "", "");
        }
        cursor.close();
        // Unlike the game getters, returns null when no training row has this id.
        return itemGameSong;
    }

    public void setHighScoreTrainItem(int id, long score) {
        ContentValues contentValues = new ContentValues();
        // Overwrites the stored score without comparing it to the old one; a missing id updates
        // nothing.
        contentValues.put(SCORE, score);
        database.update(TABLE_TRAIN, contentValues, ID + "=" + id, null);
    }

    public long getHighScoreTrainItem(int id) {
        // Returns 0 when the id is missing, the same value as a stored score of 0.
        Cursor cursor = database.rawQuery("SELECT " + SCORE + " FROM " + TABLE_TRAIN + " WHERE " + ID + " = " + id, null);
        long score = 0;
        while (cursor.moveToNext()) {
            score = cursor.getLong(0);
        }
        cursor.close();
        return score;
    }

    public void setHighScoreGameChordItem(int id, long score) {
        ContentValues contentValues = new ContentValues();
        // Same overwrite as setHighScoreTrainItem, on the chord game table.
        contentValues.put(SCORE, score);
        database.update(TABLE_GAME_CHORD, contentValues, ID + "=" + id, null);
    }

    public long getHighScoreGameChordItem(int id) {
        // Returns 0 for a missing id, as with the training score.
        Cursor cursor = database.rawQuery("SELECT " + SCORE + " FROM " + TABLE_GAME_CHORD + " WHERE " + ID + " = " + id, null);
        long score = 0;
        while (cursor.moveToNext()) {
            score = cursor.getLong(0);
        }
        cursor.close();
        return score;
    }

    public void setHighScoreGameRhythmItem(int id, long score) {
        ContentValues contentValues = new ContentValues();
        // Same overwrite as setHighScoreTrainItem, on the rhythm game table.
        contentValues.put(SCORE, score);
        database.update(TABLE_GAME_RHYTHM, contentValues, ID + "=" + id, null);
    }

    public long getHighScoreGameRhythmItem(int id) {
        // Returns 0 for a missing id, as with the training score.
        Cursor cursor = database.rawQuery("SELECT " + SCORE + " FROM " + TABLE_GAME_RHYTHM + " WHERE " + ID + " = " + id, null);
        long score = 0;
        while (cursor.moveToNext()) {
            score = cursor.getLong(0);
        }
        cursor.close();
        return score;
    }

    /*================================ RECORD ================================*/

    public void setRecordItem(String name, String filePath, String time) {
        // Only name, file path and time are written; column 0, which getRecord reads as an int, is
        // not set here.
        ContentValues contentValues = new ContentValues();
        contentValues.put(NAME, name);
        contentValues.put(FILE_PATH, filePath);
        contentValues.put(TIME, time);
        database.insert(TABLE_RECORD, null, contentValues);
    }

    public List<Record> getRecord() {
        List<Record> listRecord = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_RECORD, null);

        while (cursor.moveToNext()) {
            // Columns are read by position: an int, then name, file path and time as strings, if
            // the table keeps that order.
            listRecord.add(new Record(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3)));
        }
        cursor.close();
        return listRecord;
    }

    public void removeRecord(String filePath) {
        // Deletes every row with this file path, so all duplicates of a path go at once;
        // String.valueOf turns a null path into the text "null".
        database.delete(TABLE_RECORD, FILE_PATH + " = ?", new String[]{String.valueOf(filePath)});
    }

    /*================================ DAILY GIFT ================================*/

    public int getDailyGift(String date) {
        // LIKE compares ASCII letters case-insensitively and treats % and _ in date as wildcards,
        // so the match is looser than equality.
        Cursor cursor = database.rawQuery("SELECT " + COUNT + " FROM " + TABLE_DAILY + " WHERE " + DATE + " like ?", new String[]{String.valueOf(date)});
        int count = 0;
        // When no row matches, a row is inserted for MySetting.getCurrentDate() rather than for
        // the date argument, and 0 is returned; if the two differ, later calls with the same date
        // still find no row.
        if (cursor.getCount() == 0) {
            //new day
            createDailyGift(MySetting.getCurrentDate());
        } else {
            // With several matching rows, the last count read is returned.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        return count;
    }

    public void setDailyGift(String date, int value) {
        // Only updates existing rows; for a date with no row nothing is written, so getDailyGift
        // or createDailyGift must have added that row first.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COUNT, value);
        database.update(TABLE_DAILY, contentValues, DATE + " like ?", new String[]{String.valueOf(date)});
    }

    public void createDailyGift(String date) {
        // Starts the count at 0 without checking for an existing row, so two calls for one date
        // leave two rows.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATE, date);
        contentValues.put(COUNT, 0);
        database.insert(TABLE_DAILY, null, contentValues);
    }

    /*================================unlock all================================*/

    public void unlockAllGameChord() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCK, 0);
        // A null WHERE clause updates every row in the table.
        database.update(TABLE_GAME_CHORD, contentValues, null, null);
    }

    public void unlockAllGameRhythm() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCK, 0);
        // Same table-wide unlock, on the rhythm game table.
        database.update(TABLE_GAME_RHYTHM, contentValues, null, null);
    }

    public void unlockAllTrain() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOCK, 0);
        // Same table-wide unlock, on the training table, including any row whose lock differs from
        // 0.
        database.update(TABLE_TRAIN, contentValues, null, null);
    }

}
