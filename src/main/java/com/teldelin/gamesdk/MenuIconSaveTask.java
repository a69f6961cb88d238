/*
 * Runs on the UI thread after MenuIconDownloader succeeds. It swaps the downloaded list into
 * ConfigManager's items and saves the encoded list with its icon version under the keys
 * loadMenuIcons reads.
 */
package com.teldelin.gamesdk;

import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

class MenuIconSaveTask implements Runnable {

    final MenuIconDownloader downloader;

    MenuIconSaveTask(MenuIconDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        // The old list is cleared in place first, so references to it held elsewhere see it empty
        // once the new list is set.
        if (ConfigManager.getInstance().getItems() != null) {
            ConfigManager.getInstance().getItems().clear();
        }
        ConfigManager.getInstance().setItems(downloader.menuItems);
        String str = GameSdkUtils.encodeMenuItems(ConfigManager.getInstance().getItems());
        SharedPreferencesUtils.setString(downloader.callback.activity, GameSdkUtils.SER_MENU_ITEMS_KEY, str);
        SharedPreferencesUtils.setString(downloader.callback.activity, GameSdkUtils.ICON_VERSION_KEY,
                downloader.iconVersion);
    }
}
