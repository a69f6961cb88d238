/*
 * Stores and reads local account records in the user_history table and per-user game records in
 * the game_list table through one shared instance. The constructor opens a single writable
 * database handle. The transactional and schema methods use that handle directly, while the other
 * methods go through the helper's query, insert and update calls. Each read method turns a missing
 * row into a default value (user id "0", an empty string, zero, null or an empty list) and closes
 * its cursor before returning. addUserNameColumn adds the user_name column when it is absent, and
 * the user_name reads and writes depend on that column.
 */
package com.teldelin.gamesdk.channel;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.teldelin.gamesdk.Game602Application;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.entity.account.GameListEntry;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

import java.util.ArrayList;

public class UserHistoryDao {

    /**
     * Writable handle opened once in the constructor. It stays null if opening threw, and
     * updateMobile, deleteUser and addUserNameColumn use it directly.
     */
    private SQLiteDatabase db;
    private DatabaseHelper helper;
    /**
     * volatile so that a thread passing the unlocked null check sees a fully constructed object.
     */
    private static volatile UserHistoryDao instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one. The context argument is not
     * used, because the constructor takes the application instance instead.
     */
    public static UserHistoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UserHistoryDao.class) {
                if (instance == null) {
                    instance = new UserHistoryDao();
                }
            }
        }
        return instance;
    }

    /**
     * A failure to open the database is printed and swallowed, so construction still returns an
     * instance.
     */
    private UserHistoryDao() {
        helper = new DatabaseHelper(Game602Application.getInstance());
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps every game_list column that an insert needs, including user_id, which the later update
     * and join calls match on.
     */
    private ContentValues gameToValues(GameListEntry game) {
        ContentValues values = new ContentValues();
        values.put(GameListEntry.COLUMN_USER_ID, game.getUserId());
        values.put(GameListEntry.COLUMN_GAME_ID, game.getGameId());
        values.put(GameListEntry.COLUMN_GAME_NAME, game.getGameName());
        values.put(GameListEntry.COLUMN_LAST_PLAY_TIME, game.getLastPlayTime());
        return values;
    }

    /**
     * Writes all user columns, including user_name, so an insert built from this map needs that
     * column to exist.
     */
    private ContentValues userToValues(AccountType user) {
        ContentValues values = new ContentValues();
        values.put(AccountType.COLUMN_USER_ID, user.getUserId());
        values.put(AccountType.COLUMN_MOBILE, user.getMobile());
        values.put(AccountType.COLUMN_TICKET, user.getTicket());
        values.put(AccountType.COLUMN_CATEGORY, user.getCategory());
        values.put(AccountType.COLUMN_STATE, user.getState());
        values.put(AccountType.COLUMN_LAST_LOGIN_TIME, user.getLastLoginTime());
        values.put("user_name", user.getUserName());
        return values;
    }

    /**
     * Never returns null. When no row has this mobile, the result carries user id "0" and an empty
     * ticket, and "limit 1" keeps only the first match when several rows share the number.
     */
    public AccountType getUserByMobile(String mobile) {
        AccountType user = new AccountType();
        String sql = "select user_id,ticket from user_history where  mobile= ? limit 1;";
        Cursor cursor = helper.query(sql, new String[]{mobile});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            user.setUserId(cursor.getString(0));
            user.setTicket(cursor.getString(1));
        } else {
            user.setUserId("0");
            user.setTicket("");
        }
        if (cursor != null) cursor.close();
        return user;
    }

    /**
     * Checking first lets this run on every start, since ALTER TABLE ADD fails on a column that
     * already exists.
     */
    public void addUserNameColumn() {
        boolean hasColumn = helper.isColumnExists(db, "user_history", "user_name");
        if (!hasColumn) {
            db.execSQL("ALTER TABLE user_history ADD user_name VARCHAR(20) NULL;");
        }
    }

    public void insertGame(GameListEntry game) {
        ContentValues values = gameToValues(game);
        helper.insert(GameListEntry.TABLE_NAME, values);
    }

    public void insertUser(AccountType user) {
        ContentValues values = userToValues(user);
        helper.insert(AccountType.TABLE_NAME, values);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void updateMobile(String userId, String mobile) {
        // Besides setting the mobile, the category is reset to the default.
        // setTransactionSuccessful is reached only if the update did not throw. Otherwise
        // endTransaction rolls back and the exception propagates.
        db.beginTransactionNonExclusive();
        try {
            ContentValues values = new ContentValues();
            values.put(AccountType.COLUMN_MOBILE, mobile);
            values.put(AccountType.COLUMN_CATEGORY, AccountType.DEFAULT_CATEGORY);
            helper.update(AccountType.TABLE_NAME, values, AccountType.COLUMN_USER_ID + "= ?", new String[]{userId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only supplied values are written: empty ids or names and a zero time are left out. For
     * example, updateGame("42", "", "Name", 0) changes only game_name on the rows for user 42.
     */
    public void updateGame(String userId, String lastPlayGameId, String gameName, long playTime) {
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(lastPlayGameId)) contentValues.put(GameListEntry.COLUMN_GAME_ID, lastPlayGameId);
        if (!TextUtils.isEmpty(gameName)) contentValues.put(GameListEntry.COLUMN_GAME_NAME, gameName);
        if (playTime != 0) contentValues.put(GameListEntry.COLUMN_LAST_PLAY_TIME, playTime);
        helper.update(GameListEntry.TABLE_NAME, contentValues, GameListEntry.COLUMN_USER_ID + "= ?", new String[]{userId});
    }

    /**
     * Returns 0 when the query yields no cursor or no row.
     */
    public int countUsers() {
        int count = 0;
        Cursor cursor = helper.query("select count(1) from user_history ", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        return count;
    }

    /**
     * Returns an empty string when no row matches, and the first row's value when several do.
     */
    public String getTicket(String userId) {
        String ticket = "";
        String sql = "select ticket from user_history where user_id= ? ;";
        Cursor cursor = helper.query(sql, new String[]{userId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ticket = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        return ticket;
    }

    /**
     * Empty mobile, ticket, category or user name values keep what is stored, while state and last
     * login time are always overwritten.
     */
    public void updateUser(AccountType user) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(user.getMobile())) values.put(AccountType.COLUMN_MOBILE, user.getMobile());
        if (!TextUtils.isEmpty(user.getTicket())) values.put(AccountType.COLUMN_TICKET, user.getTicket());
        if (!TextUtils.isEmpty(user.getCategory())) values.put(AccountType.COLUMN_CATEGORY, user.getCategory());
        if (!TextUtils.isEmpty(user.getUserName())) values.put("user_name", user.getUserName());
        values.put(AccountType.COLUMN_STATE, user.getState());
        values.put(AccountType.COLUMN_LAST_LOGIN_TIME, user.getLastLoginTime());
        helper.update(AccountType.TABLE_NAME, values, AccountType.COLUMN_USER_ID + "= ?", new String[]{user.getUserId()});
    }

    /**
     * True when the helper reports more than zero rows changed, so an unknown user id gives false.
     */
    public boolean updateUserName(String userId, String userName) {
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        return helper.update("user_history", values, "user_id = ?", new String[]{userId}) > 0;
    }

    /**
     * Returns the row with the greatest last_login_time, or null when the table is empty.
     */
    public UserInfo getLastLoginUser(){
        UserInfo info = null;
        String sql = "select user_id,ticket,mobile,category,user_name from  user_history order by last_login_time desc limit 1;";
        Cursor cursor = helper.query(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new UserInfo();
            info.userId = cursor.getString(0);
            info.ticket = cursor.getString(1);
            info.mobile = cursor.getString(2);
            info.accountType = cursor.getString(3);
            info.userName = cursor.getString(4);
        }
        if (cursor != null) cursor.close();
        return info;
    }

    /**
     * Empty string when no row matches.
     */
    public String getUserName(String userId) {
        String userName = "";
        String sql = "select user_name from user_history where user_id= ? ;";
        Cursor cursor = helper.query(sql, new String[]{userId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userName = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        return userName;
    }

    /**
     * Because of the left join, a user with no game rows still appears with null game fields, and
     * a user with several game rows appears once per row. Rows come newest login first. moveToNext
     * starts from before the first row, so the first row is included.
     */
    public ArrayList<UserInfo> getAllUsers() {
        ArrayList<UserInfo> users = new ArrayList<>();
        StringBuilder sql = new StringBuilder(" select u.user_id,user_name,mobile,category,ticket,game_id,game_name ");
        sql.append(" from user_history u left join game_list g  " +
                " on u.user_id = g.user_id order by u.last_login_time desc");
        Cursor cursor = helper.query(sql.toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UserInfo ui = new UserInfo();
                ui.userId = cursor.getString(0);
                ui.userName = cursor.getString(1);
                ui.mobile = cursor.getString(2);
                ui.accountType = cursor.getString(3);
                ui.ticket = cursor.getString(4);
                ui.gameId = cursor.getString(5);
                ui.gameName = cursor.getString(6);
                ShowMessageUtils.showInLogCat(ui.toString());
                users.add(ui);
            }
        }
        if (cursor != null) cursor.close();
        return users;
    }

    /**
     * Blanks the ticket but keeps the row, so the account stays listed. Returns true only if a
     * matching row existed.
     */
    public boolean clearTicket(String userId) {
        ContentValues values = new ContentValues();
        values.put("ticket", "");
        return helper.update("user_history", values, "user_id = ?", new String[]{userId}) > 0;
    }

    /**
     * Closes the cursor on both return paths.
     */
    public boolean hasUser(String userId) {
        String sql = "select count(1) from user_history where user_id= ? ";
        Cursor cursor = helper.query(sql, new String[]{userId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count > 0) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null) cursor.close();
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void deleteUser(String userId) {
        // Both deletes share one transaction, which commits only when a user_history row was
        // removed. If no user row matched, the game_list deletion is rolled back too. Exceptions
        // are printed and the transaction is rolled back.
        db.beginTransactionNonExclusive();
        try {
            int result = db.delete(AccountType.TABLE_NAME, AccountType.COLUMN_USER_ID + "= ?", new String[]{userId});
            db.delete(GameListEntry.TABLE_NAME, GameListEntry.COLUMN_USER_ID + "= ?", new String[]{userId});
            if (result > 0)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }
}
