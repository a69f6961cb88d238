/*
 * Thin wrappers over org.json. parse and parseJSONArray let JSONException reach the caller, while
 * parseMenuItemEntity builds a MenuItem and returns null on any parse failure.
 */
package com.teldelin.gamesdk.utils;

import com.teldelin.gamesdk.entity.http.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTool {
    private JsonTool() {
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static JSONArray parseJSONArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    /**
     * A menu item from {"key","title","icon","mode","data":{"uri"}}, or null when the text is no such object.
     */
    public static MenuItem parseMenuItemEntity(String json) {
        try {
            JSONObject one = new JSONObject(json);
            JSONObject data = one.optJSONObject("data");
            // key is required, so a missing key throws and returns null. The other fields default
            // to "", and a missing data object gives an empty uri.
            MenuItem item = new MenuItem(one.getString("key"), one.optString("title"), one.optString("icon"),
                    one.optString("mode"), data == null ? "" : data.optString("uri"));
            // A missing or non-numeric count gives 0.
            item.setUnreadCount(one.optInt("count"));
            return item;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
