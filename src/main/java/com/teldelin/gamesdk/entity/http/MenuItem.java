package com.teldelin.gamesdk.entity.http;

/**
 * An item of the floating menu: JSON key, title, icon, mode and data.uri, plus its unread count and
 * its place in the list. The icon is the remote URL until the downloaded copy replaces it.
 */
public class MenuItem {
    private String key;
    private String title;
    private String icon;
    private String mode;
    private String uri;
    /**
     * count and index start at 0; the constructor does not set them.
     */
    private int count;
    private int index;

    public MenuItem(String key, String title, String icon, String mode, String uri) {
        this.key = key;
        this.title = title;
        this.icon = icon;
        this.mode = mode;
        this.uri = uri;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns whatever icon holds, so after setIconPath this gives the local path, not the URL.
     */
    public String getIconUrl() {
        return icon;
    }

    public void setIconPath(String iconPath) {
        this.icon = iconPath;
    }

    public String getMode() {
        return mode;
    }

    public String getUri() {
        return uri;
    }

    public int getUnreadCount() {
        return count;
    }

    public void setUnreadCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
