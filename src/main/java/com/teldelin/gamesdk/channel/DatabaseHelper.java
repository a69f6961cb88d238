/*
 * Opens the account history SQLite database at an absolute path built from GameSdkUtils.dbDir and
 * creates its user_history and game_list tables. It is version 1, and onUpgrade does nothing. The
 * query, insert and update methods each open the database on demand. isColumnExists reads a
 * table's column names without fetching any rows.
 */
package com.teldelin.gamesdk.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldelin.gamesdk.GameSdkUtils;

import java.io.File;

/**
 * The account history database, kept in GameSdkUtils.dbDir.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "uuuo_user.db";

    public DatabaseHelper(Context context) {
        super(context, databasePath(), null, 1);
    }

    /**
     * This method is static because it runs inside the super constructor call, before the instance
     * exists. mkdirs returning false for an existing directory does no harm.
     */
    private static String databasePath() {
        File dir = new File(GameSdkUtils.dbDir);
        dir.mkdirs();
        return new File(dir, NAME).getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so inserting a second row for the same id fails.
        // SQLiteDatabase.insert reports that as -1 instead of throwing.
        db.execSQL("CREATE TABLE user_history (user_id TEXT PRIMARY KEY, ticket TEXT, mobile TEXT, category TEXT,"
                + " state INTEGER, last_login_time INTEGER, user_name VARCHAR(20) NULL)");
        db.execSQL("CREATE TABLE game_list (user_id TEXT, game_id TEXT, game_name TEXT, last_play_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor query(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public boolean isColumnExists(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 yields the column set with no rows. The table name is concatenated into the SQL,
        // so it must be a real table name. The cursor is closed by try-with-resources even when
        // the lookup throws.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return cursor.getColumnIndex(column) >= 0;
        }
    }
}
