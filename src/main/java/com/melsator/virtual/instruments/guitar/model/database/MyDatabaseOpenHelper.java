/*
 * Creates the app's SQLite schema the first time the database is opened. It builds six tables:
 * chord game items, rhythm game items, training items, recordings, guitar lock states and daily
 * counts. It also seeds the guitar table with four rows. SQLiteOpenHelper runs onCreate only when
 * the database file does not yet exist, so the tables and seed rows are written once per install.
 */
package com.melsator.virtual.instruments.guitar.model.database;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file to choose
     * between onCreate and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static String DBNAME = "my_db";
    /**
     * These names are spliced straight into SQL text, so each must stay a valid unquoted SQLite
     * identifier.
     */
    private String TABLE_ITEM_GAME_CHORD = "item_game_chord", TABLE_ITEM_GAME_RHYTHM = "item_game_rhythm", TABLE_ITEM_GUITAR = "item_guitar", TABLE_ITEM_TRAIN = "item_train", TABLE_ITEM_RECORD = "item_record", TABLE_ITEM_DAILY = "item_daily";
    /**
     * Columns are shared across tables, so changing one string changes every table that uses it,
     * but only for databases created afterwards.
     */
    private String ID = "id", NAME = "name", DESCRIPTION = "description", SCORE = "score", LEVEL = "level", LOCK = "lock", FILE_PATH = "file_path", TIME = "time", DATE = "date", COUNT = "count", LINK_JSON = "link_json", LINK_MUSIC = "link_music";

    /**
     * Both constructors pass the same name and version, and an Activity is itself a Context.
     */
    public MyDatabaseOpenHelper(Activity activity) {
        super(activity, DBNAME, null, DATABASE_VERSION);
    }

    public MyDatabaseOpenHelper(Context context) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite, VARCHAR gets TEXT affinity and LONG gets NUMERIC affinity. INTEGER PRIMARY
        // KEY makes id an alias for the rowid, so an inserted id is kept and a missing one is
        // assigned.
        String CREATE_TABLE_ITEM_GAME_CHORD = "CREATE TABLE " + TABLE_ITEM_GAME_CHORD + "(" +
                ID + " INTEGER PRIMARY KEY, " +
                NAME + " VARCHAR, " +
                DESCRIPTION + " VARCHAR, " +
                LEVEL + " INTEGER, " +
                SCORE + " LONG, " +
                LOCK + " INTEGER, " +
                LINK_JSON + " VARCHAR, " +
                LINK_MUSIC + " VARCHAR)";
        String CREATE_TABLE_ITEM_GAME_RHYTHM = "CREATE TABLE " + TABLE_ITEM_GAME_RHYTHM + "(" +
                ID + " INTEGER PRIMARY KEY, " +
                NAME + " VARCHAR, " +
                DESCRIPTION + " VARCHAR, " +
                LEVEL + " INTEGER, " +
                SCORE + " LONG, " +
                LOCK + " INTEGER, " +
                LINK_JSON + " VARCHAR, " +
                LINK_MUSIC + " VARCHAR)";
        String CREATE_TABLE_ITEM_TRAIN = "CREATE TABLE " + TABLE_ITEM_TRAIN + "(" +
                ID + " INTEGER PRIMARY KEY, " +
                NAME + " VARCHAR, " +
                DESCRIPTION + " VARCHAR, " +
                LEVEL + " INTEGER, " +
                SCORE + " LONG, " +
                LOCK + " INTEGER )";
        // AUTOINCREMENT keeps record ids from being reused after rows are deleted, unlike the
        // plain INTEGER PRIMARY KEY tables.
        String CREATE_TABLE_ITEM_RECORD = "CREATE TABLE " + TABLE_ITEM_RECORD + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NAME + " VARCHAR, " +
                FILE_PATH + " VARCHAR, " +
                TIME + " VARCHAR)";
        String CREATE_TABLE_ITEM_GUITAR = "CREATE TABLE " + TABLE_ITEM_GUITAR + "(" +
                ID + " INTEGER PRIMARY KEY, " +
                LOCK + " INTEGER)";
        // There is no key or unique constraint here, so the schema allows several rows with the
        // same date.
        String CREATE_TABLE_ITEM_DAILY = "CREATE TABLE " + TABLE_ITEM_DAILY + "(" +
                DATE + " VARCHAR, " +
                COUNT + " INTEGER)";
        db.execSQL(CREATE_TABLE_ITEM_GAME_CHORD);
        db.execSQL(CREATE_TABLE_ITEM_GAME_RHYTHM);
        db.execSQL(CREATE_TABLE_ITEM_TRAIN);
        db.execSQL(CREATE_TABLE_ITEM_RECORD);
        db.execSQL(CREATE_TABLE_ITEM_GUITAR);
        // This must run after the item_guitar table is created on the line above. It inserts ids 1
        // to 4 with lock values 0, 1, 2 and -1.
        String inser_lock = "INSERT INTO " + TABLE_ITEM_GUITAR + " values (1, 0), (2, 1), (3, 2), (4, -1)";
        db.execSQL(inser_lock);
        db.execSQL(CREATE_TABLE_ITEM_DAILY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
