/*
 * Describes a game_list row as an immutable entry of user id, game id, game name and play time.
 * Its column constants match the names DatabaseHelper creates.
 */
package com.teldelin.gamesdk.entity.account;

/**
 * A row of game_list: the last game an account played.
 */
public class GameListEntry {
    public static final String TABLE_NAME = "game_list";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GAME_ID = "game_id";
    public static final String COLUMN_GAME_NAME = "game_name";
    public static final String COLUMN_LAST_PLAY_TIME = "last_play_time";

    private final String userId;
    private final String gameId;
    private final String gameName;
    /**
     * The play time is fixed when the entry is built, so an entry written later still carries its
     * creation time.
     */
    private final long lastPlayTime = System.currentTimeMillis();

    public GameListEntry(String userId, String gameId, String gameName) {
        this.userId = userId;
        this.gameId = gameId;
        this.gameName = gameName;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }
}
