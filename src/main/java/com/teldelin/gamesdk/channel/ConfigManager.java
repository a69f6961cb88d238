/*
 * Holds the SDK's menu data in one process-wide singleton. Two methods build fixed JSON menus (a
 * game menu and a "mine" menu), whose icon fields embed drawable resource IDs resolved at call
 * time. The other members are shared state that callers fill and read in turn: the main and extra
 * MenuItem lists, a pending MenuItem, a string cache and a string pair. Most getters create their
 * object on first access, so they return a usable object even before any setter has run.
 */
package com.teldelin.gamesdk.channel;

import android.content.Context;

import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.Pair;
import com.teldelin.gamesdk.entity.http.MenuItem;

import java.util.HashMap;
import java.util.LinkedList;

public class ConfigManager {

    private static ConfigManager instance;
    /**
     * Each of these fields stays null until its getter or setter runs; pendingRequest has no lazy
     * default and reads null until set.
     */
    private Pair<String, String> pair;
    private LinkedList<MenuItem> items;
    private LinkedList<MenuItem> extraItems;
    private MenuItem pendingRequest;
    private HashMap<String, String> cache;

    private ConfigManager() {

    }
    /**
     * Double-checked creation: the lock is only taken while the instance is still null, and the
     * second check inside stops two threads that both passed the first check from making two
     * instances.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }
    public String getGameMenuJson(Context context) {
        // Each entry has key, title, icon, mode and data.uri; mode "webfull" gives a web URL and
        // "native" gives a name such as customerService. The {LOGIN_TOKEN}-style placeholders are
        // left as literal text here.
        return "{" +
        "        \"list\": [" +
        "            {" +
        "                \"key\": \"libao\"," +
        "                \"title\": \"礼包\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context, "drawable","uuuo_menu_gift")
                +"\"," +
        "                \"mode\": \"webfull\"," +
        "                \"data\": {" +
        "                    \"uri\": \"http://sdk.example/gifts/index?{LOGIN_TOKEN}&{GAME_ID}&{VERSION}&{DEVICE_NUMBER}\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"xiaoxi\"," +
        "                \"title\": \"消息\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context,"drawable","uuuo_menu_msg") +
                "\"," +
        "                \"mode\": \"webfull\"," +
        "                \"data\": {" +
        "                    \"uri\": \"http://sdk.example/message/index?{LOGIN_TOKEN}&{GAME_ID}\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"kefu\"," +
        "                \"title\": \"客服\"," +
        "                \"icon\": \"drawable://"+GameSdkUtils.getResourceId(context,"drawable","uuuo_menu_cs") +
        "\"," +
        "                \"mode\": \"native\"," +
        "                \"data\": {" +
        "                    \"uri\": \"customerService\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"wo\"," +
        "                \"title\": \"账号\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context,"drawable","uuuo_menu_mine") +
                "\"," +
        "                \"mode\": \"native\"," +
        "                \"data\": {" +
        "                    \"uri\": \"userCenter\"" +
        "                }" +
        "            }" +
        "        ]," +
        "        \"icon_version\": \"201000000000\"" +
        "}";
    }
    /**
     * Example: after setItems(null), the next getItems() returns a new empty list, so addItem
     * never sees null.
     */
    public LinkedList<MenuItem> getItems() {
        if (items == null) {
            items = new LinkedList<>();
        }
        return items;
    }
    public void addItem(MenuItem item) {
        getItems().add(item);
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show up through getItems.
     */
    public void setItems(LinkedList<MenuItem> items) {
        this.items = items;
    }
    /**
     * Same entry format as the game menu, but for the account screen; its version field is
     * mine_icon_version rather than icon_version.
     */
    public String getMineMenuJson(Context context) {
        return "{" +
        "        \"list\": [" +
        "            {" +
        "                \"key\": \"zhanghaoanquan\"," +
        "                \"title\": \"账户安全\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context,"drawable","uuuo_account_security") +
                "\"," +
        "                \"mode\": \"native\"," +
        "                \"data\": {" +
        "                    \"uri\": \"accountSecurity\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"chongzhi\"," +
        "                \"title\": \"充值记录\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context,"drawable","uuuo_pay_record") +
                "\"," +
        "                \"mode\": \"webfull\"," +
        "                \"data\": {" +
        "                    \"uri\": \"http://sdk.example/order/orderList?{LOGIN_TOKEN}&{GAME_ID}\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"xiaoxi\"," +
        "                \"title\": \"消息\"," +
        "                \"icon\": \"drawable://"
                +GameSdkUtils.getResourceId(context,"drawable","uuuo_message") +
                "\"," +
        "                \"mode\": \"webfull\"," +
        "                \"data\": {" +
        "                    \"uri\": \"http://sdk.example/message/index?{LOGIN_TOKEN}&{GAME_ID}\"" +
        "                }" +
        "            }," +
        "            {" +
        "                \"key\": \"shezhi\"," +
        "                \"title\": \"设置\"," +
        "                \"icon\": \"drawable://"+GameSdkUtils.getResourceId(context,"drawable","uuuo_setting") +
        "\"," +
        "                \"mode\": \"native\"," +
        "                \"data\": {" +
        "                    \"uri\": \"setting\"" +
        "                }" +
        "            }" +
        "        ]," +
        "        \"mine_icon_version\": \"201000000000\"" +
        "}";
    }

    /**
     * Extra items are kept apart from the main list and follow the same lazy-creation rule.
     */
    public void addExtraItem(MenuItem item) {
        getExtraItems().add(item);
    }
    public void setExtraItems(LinkedList<MenuItem> items) {
        this.extraItems = items;
    }
    public LinkedList<MenuItem> getExtraItems() {
        if (extraItems == null) {
            extraItems = new LinkedList<>();
        }
        return extraItems;
    }
    /**
     * Holds a single MenuItem; each call replaces the previous one, and getPendingRequest returns
     * whatever was stored last.
     */
    public void setPendingRequest(MenuItem item) {
        pendingRequest = item;
    }
    public MenuItem getPendingRequest() {
        return pendingRequest;
    }
    /**
     * One shared map for the whole process, since the manager is a singleton; entries stay until a
     * caller removes them.
     */
    public HashMap<String, String> getCache() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }

    /**
     * Created lazily like the lists; the same Pair object is returned on every call until the
     * process ends.
     */
    public Pair<String,String> getPair(){
        if(pair == null){
            pair = new Pair<>("","");
        }
        return pair;
    }
}
