/*
 * Receives the gift-menu reply requested by AccountManager.loadGiftMenu and starts a
 * GiftMenuDownloader with the reply's "list" array and its icon version, read under
 * MINE_ICON_VERSION_KEY. A nonzero code or empty data is ignored, and any exception while parsing
 * is printed, leaving the cached menu as it was.
 */
package com.teldelin.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.timer.StringRequestTask;
import com.teldelin.gamesdk.utils.JsonTool;

import org.json.JSONArray;
import org.json.JSONObject;

final class GiftMenuCallback implements StringRequestTask.MenuCallback {
    /**
     * The downloader and save task use this activity for runOnUiThread and for writing
     * preferences.
     */
    final Activity activity;

    GiftMenuCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpResult<String> httpResult) {
        if (httpResult.getCode() == 0 && !TextUtils.isEmpty(httpResult.getData())) {
            try {
                JSONObject jsonObject = JsonTool.parse(httpResult.getData());
                String iconVersion = jsonObject.getString(GameSdkUtils.MINE_ICON_VERSION_KEY);
                JSONArray jsonArray = JsonTool.parseJSONArray(jsonObject.getString("list"));
                GiftMenuDownloader downloader = new GiftMenuDownloader(this, jsonArray, iconVersion);
                downloader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
