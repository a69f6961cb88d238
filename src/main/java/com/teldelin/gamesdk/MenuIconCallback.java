/*
 * Receives the floating-menu reply requested by AccountManager.loadMenuIcons and starts a
 * MenuIconDownloader with the "list" array, the icon version read under ICON_VERSION_KEY, and the
 * whole reply. A nonzero code or empty data is ignored.
 */
package com.teldelin.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.timer.StringRequestTask;
import com.teldelin.gamesdk.utils.JsonTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MenuIconCallback implements StringRequestTask.MenuCallback {
    final Activity activity;

    MenuIconCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(HttpResult<String> httpResult) {
        if (httpResult.getCode() == 0 && !TextUtils.isEmpty(httpResult.getData())) {
            try {
                JSONObject jsonObject = JsonTool.parse(httpResult.getData());
                String iconVersion = jsonObject.getString(GameSdkUtils.ICON_VERSION_KEY);
                JSONArray jsonArray = JsonTool.parseJSONArray(jsonObject.getString("list"));
                MenuIconDownloader downloader = new MenuIconDownloader(this, jsonArray, httpResult, iconVersion);
                downloader.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
