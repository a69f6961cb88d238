/*
 * A background thread that parses each gift-menu entry into a MenuItem and downloads its icon into
 * GameSdkUtils.imageCachePath. Only when every entry succeeds does it post a GiftMenuSaveTask to
 * the callback's activity, and that task reads menuItems and iconVersion from this object.
 */
package com.teldelin.gamesdk;

import android.text.TextUtils;

import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.JsonTool;

import java.util.LinkedList;

import org.json.JSONArray;

class GiftMenuDownloader extends Thread {
    boolean hasDownloadFailed = false;
    int totalCount;
    LinkedList<MenuItem> menuItems;
    final GiftMenuCallback callback;
    final JSONArray array;
    final String iconVersion;

    GiftMenuDownloader(GiftMenuCallback callback, JSONArray array, String iconVersion) {
        this.totalCount = array.length();
        this.menuItems = new LinkedList<>();
        this.callback = callback;
        this.array = array;
        this.iconVersion = iconVersion;
    }

    public void run() {
        super.run();
        for (int i = 0; i < totalCount; i++) {
            try {
                String jsonStr = array.getString(i);
                MenuItem entity = JsonTool.parseMenuItemEntity(jsonStr);
                if (entity != null) {
                    entity.setIndex(i);
                    String filePath = HttpUtils.downloadFile(entity.getIconUrl(), GameSdkUtils.imageCachePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        entity.setIconPath("file:///" + filePath);
                        // Entries are added in array order, so index i always equals the list's
                        // current size and add(i, entity) appends. For example, the third entry
                        // gets index 2 and goes into a list of 2.
                        menuItems.add(entity.getIndex(), entity);
                    } else {
                        // One failed download stops the loop and skips the save, so a partial list
                        // never replaces the cached menu.
                        hasDownloadFailed = true;
                        break;
                    }
                } else {
                    // an unparsable item ends the refresh without saving anything
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasDownloadFailed = true;
                break;
            }
        }
        if (!hasDownloadFailed) {
            callback.activity.runOnUiThread(new GiftMenuSaveTask(this));
        }
    }
}
