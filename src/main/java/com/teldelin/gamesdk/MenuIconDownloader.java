/*
 * A background thread that parses each floating-menu entry into a MenuItem, downloads its icon
 * into GameSdkUtils.imageCachePath, and posts a MenuIconSaveTask to the callback's activity only
 * when every entry succeeds. It holds the reply only for logging.
 */
package com.teldelin.gamesdk;

import android.text.TextUtils;
import android.util.Log;

import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.JsonTool;

import java.util.LinkedList;

import org.json.JSONArray;

class MenuIconDownloader extends Thread {
    boolean hasDownloadFailed = false;
    int totalCount;
    LinkedList<MenuItem> menuItems;
    final MenuIconCallback callback;
    final JSONArray array;
    final HttpResult response;
    final String iconVersion;

    MenuIconDownloader(MenuIconCallback callback, JSONArray array, HttpResult response, String iconVersion) {
        this.totalCount = array.length();
        this.menuItems = new LinkedList<>();
        this.callback = callback;
        this.array = array;
        this.response = response;
        this.iconVersion = iconVersion;
    }

    public void run() {
        super.run();
        for (int i = 0; i < totalCount; i++) {
            try {
                String jsonStr = array.getString(i);
                // The whole reply body is logged once for each entry, not just the current entry.
                Log.e(AccountManager.class.getSimpleName(), "tempLinkedList：" + response.getData());
                MenuItem entity = JsonTool.parseMenuItemEntity(jsonStr);
                if (entity != null) {
                    entity.setIndex(i);
                    String filePath = HttpUtils.downloadFile(entity.getIconUrl(), GameSdkUtils.imageCachePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        entity.setIconPath("file:///" + filePath);
                        // Entries are added in array order, so index i equals the current size and
                        // the add is an append.
                        menuItems.add(entity.getIndex(), entity);
                    } else {
                        // The failure flag stops the loop and skips the save, leaving the cached
                        // items from loadMenuIcons in place.
                        hasDownloadFailed = true;
                        break;
                    }
                } else {
                    // an unparsable item ends the refresh without saving anything
                    return;
                }
            } catch (Exception e) {
                // An exception ends the refresh without saving anything, as a failed download does.
                e.printStackTrace();
                hasDownloadFailed = true;
                break;
            }
        }
        if (!hasDownloadFailed) {
            callback.activity.runOnUiThread(new MenuIconSaveTask(this));
        }
    }
}
