/*
 * Builds two paged grids of menu items from ConfigManager and opens the screen an item names. On
 * creation it fills ConfigManager's game and account lists from the stored menu JSON when they are
 * empty. It then pages copies of both lists, adding the pending item to the game copy when its key
 * is not there yet. The static instance field points at the most recently created menu until that
 * same menu is destroyed.
 */
package com.teldelin.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.ApiUrls;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.JsonTool;
import com.teldelin.gamesdk.view.MenuPager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;

/**
 * The float icon's menu: the game menu items (plus the pending network item) and the extra
 * account items, each in a paged grid. Stays open under the screens it starts.
 */
public class FloatMenuActivity extends BaseActivity {
    public static FloatMenuActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_float_menu"));
        GameSdkUtils.setupTitleBar(activity, "菜单");
        AccountManager.loadGiftMenu(this);
        ConfigManager config = ConfigManager.getInstance();
        // Defaults are added only while a list is empty, so reopening the menu does not duplicate
        // them.
        if (config.getItems().isEmpty()) {
            addDefaults(config.getGameMenuJson(context), false);
        }
        if (config.getExtraItems().isEmpty()) {
            addDefaults(config.getMineMenuJson(context), true);
        }
        // copies, because a finished icon download clears the lists held by ConfigManager
        LinkedList<MenuItem> items = new LinkedList<>(config.getItems());
        MenuItem pending = config.getPendingRequest();
        // The pending item goes last, and only into the local copy. If its key is already present,
        // the existing item is kept.
        if (pending != null && !hasKey(items, pending.getKey())) {
            items.add(pending);
        }
        showPager("menu_pager", "menu_dots", items);
        showPager("extra_pager", "extra_dots", new LinkedList<>(config.getExtraItems()));
    }

    private void addDefaults(String json, boolean extra) {
        try {
            // Expects an object whose list array holds one item per element. An element that fails
            // to parse is skipped but keeps its position, so indices can have gaps: a bad second
            // element gives 0 and 2. Malformed JSON keeps whatever was added before the error.
            JSONArray list = JsonTool.parse(json).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                MenuItem item = JsonTool.parseMenuItemEntity(list.getString(i));
                if (item != null) {
                    item.setIndex(i);
                    if (extra) {
                        ConfigManager.getInstance().addExtraItem(item);
                    } else {
                        ConfigManager.getInstance().addItem(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * TextUtils.equals treats two null keys as a match.
     */
    private static boolean hasKey(LinkedList<MenuItem> items, String key) {
        for (MenuItem item : items) {
            if (TextUtils.equals(item.getKey(), key)) {
                return true;
            }
        }
        return false;
    }

    private void showPager(String pagerId, String dotsId, LinkedList<MenuItem> items) {
        MenuPager pager = new MenuPager(context,
                (ViewPager) findViewById(GameSdkUtils.getResourceId(context, "id", pagerId)),
                (LinearLayout) findViewById(GameSdkUtils.getResourceId(context, "id", dotsId)), items);
        // Both grids share one click handler.
        pager.setGridItemClickListener(this::openItem);
        pager.loadPages(GameSdkUtils.getResourceId(context, "layout", "uuuo_menu_grid"),
                GameSdkUtils.getResourceId(context, "layout", "uuuo_menu_grid_item"));
    }

    private void openItem(MenuItem item) {
        Intent intent = null;
        if (TextUtils.equals(item.getMode(), "webfull")) {
            intent = new Intent(context, WebFullActivity.class);
            // Placeholders in the item's uri are filled at tap time, so the URL carries the ticket
            // of the user logged in at that moment.
            intent.putExtra(GameSdkUtils.URL_KEY, ApiUrls.buildUrl(context, item.getUri()));
            intent.putExtra(GameSdkUtils.TITLE_KEY, item.getTitle());
        } else if (TextUtils.equals(item.getMode(), "native")) {
            String uri = item.getUri();
            if (TextUtils.equals(uri, "customerService")) {
                intent = new Intent(context, CusServicesActivity.class);
            } else if (TextUtils.equals(uri, "accountSecurity")) {
                intent = new Intent(context, AccountActivity.class);
            } else if (TextUtils.equals(uri, "userCenter") || TextUtils.equals(uri, "setting")) {
                // userCenter and setting lead to the same screen.
                intent = new Intent(context, Mine2Activity.class);
            }
        }
        // Any other mode, and native uris not listed above, open nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer menu may already have replaced the field, so only the instance that still owns
        // it clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
