/*
 * Runs on the UI thread after GiftMenuDownloader succeeds. It replaces ConfigManager's extra items
 * with the downloaded list and saves both the encoded list and its icon version for the next
 * loadGiftMenu.
 */
package com.teldelin.gamesdk;

import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

class GiftMenuSaveTask implements Runnable {

    final GiftMenuDownloader downloader;

    GiftMenuSaveTask(GiftMenuDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        // The previous list is emptied in place before the new one is set, so any holder of the
        // old list sees it empty.
        if (ConfigManager.getInstance().getExtraItems() != null) {
            ConfigManager.getInstance().getExtraItems().clear();
        }
        ConfigManager.getInstance().setExtraItems(downloader.menuItems);
        String str = GameSdkUtils.encodeMenuItems(ConfigManager.getInstance().getExtraItems());
        SharedPreferencesUtils.setString(downloader.callback.activity, GameSdkUtils.MINE_SER_MENU_ITEMS_KEY, str);
        // The version is saved alongside the items, so the next loadGiftMenu sends it with the
        // matching cached list.
        SharedPreferencesUtils.setString(downloader.callback.activity, GameSdkUtils.MINE_ICON_VERSION_KEY, downloader.iconVersion);
    }
}
