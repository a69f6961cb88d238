package com.teldelin.gamesdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.adapter.PagedItemAdapter;
import com.teldelin.gamesdk.adapter.PageAdapter;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Splits menu items into pages of pageSize grid cells inside a ViewPager. When there is more than
 * one page, a row of dots marks the current page.
 */
public class MenuPager {
    private Context context;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;

    private int pageCount;
    /**
     * Sets both the page count and the item-index mapping used on click.
     */
    private int pageSize = 8;
    private int currentPage = 0;
    private LinkedList<MenuItem> menuItems;
    private ArrayList<GridView> pageViews;
    private GridItemClickListener listener;

    public MenuPager(Context context, ViewPager viewPager,
                                  LinearLayout dotsContainer, LinkedList<MenuItem> menuItems) {
        this.context = context;

        this.viewPager = viewPager;
        this.dotsContainer = dotsContainer;
        this.menuItems = menuItems;
    }

    /**
     * Runs only when pageCount > 1. It expects an empty dotsContainer so that dot child i matches
     * page i; a second call would append a second set of dots.
     */
    private void initPager() {
        for (int i = 0; i < pageCount; i++) {
            dotsContainer.addView(inflater.inflate(
                GameSdkUtils.getResourceId(context, "layout",
                    "uuuo_menu_dot"), null));
        }

        // Page 0 is shown first, which matches the initial currentPage of 0.
        dotsContainer.getChildAt(0).findViewById(
            GameSdkUtils.getResourceId(context, "id",
                "v_dot")).setBackgroundResource(
            GameSdkUtils
                .getResourceId(context, "drawable",
                    "uuuo_dot_selected"));

        viewPager
            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // currentPage still holds the page being left, so its dot is reset before the
                    // new one is marked.
                    dotsContainer
                        .getChildAt(currentPage)
                        .findViewById(
                            GameSdkUtils.getResourceId(
                                context, "id", "v_dot"))
                        .setBackgroundResource(
                            GameSdkUtils.getResourceId(
                                context, "drawable",
                                "uuuo_dot_normal"));

                    dotsContainer
                        .getChildAt(position)
                        .findViewById(
                            GameSdkUtils.getResourceId(
                                context, "id", "v_dot"))
                        .setBackgroundResource(
                            GameSdkUtils.getResourceId(
                                context, "drawable",
                                "uuuo_dot_selected"));

                    // Updated only by this listener. With a single page no listener is set and
                    // currentPage stays 0, which is correct.
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
    }

    /**
     * viewRes must inflate a GridView at its root, because it is cast. A null item list only logs,
     * and the pager gets no adapter.
     */
    public void loadPages(int viewRes, int itemRes) {
        if (menuItems == null) {
            ShowMessageUtils
                .showInLogCat("LinkedList<MenuItemEntity> is null");
            return;
        }

        inflater = LayoutInflater.from(context);

        // Rounds up: 17 items / 8 = 2.125 gives 3 pages. An empty list gives 0 pages and no grids.
        pageCount = (int) Math.ceil(menuItems.size() * 1.0
            / pageSize);

        pageViews = new ArrayList<GridView>();

        for (int i = 0; i < pageCount; i++) {
            // The parent supplies layout params without attaching; PageAdapter adds the grid
            // itself.
            GridView grid = (GridView) inflater.inflate(viewRes,
                viewPager, false);
            grid.setAdapter(new PagedItemAdapter(context, menuItems, i,
                pageSize, itemRes));
            pageViews.add(grid);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Maps the grid cell to the full list. Page 1, cell 3 gives 1 * 8 + 3 = 11.
                    // This relies on currentPage matching the grid that was clicked.
                    int index = currentPage * pageSize + position;
                    final MenuItem menuItem = menuItems.get(index);
                    menuItem.setUnreadCount(0);
                    View v = view.findViewById(GameSdkUtils.getResourceId(context, "id", "float_unread"));
                    v.setVisibility(View.GONE);

                    boolean hasUnread = false;

                    // This scans ConfigManager's items, not this pager's list. The reset above
                    // counts here only if both lists hold the same MenuItem objects. Each branch
                    // sets hasUnread for any item with a positive count.
                    for (MenuItem item : ConfigManager.getInstance().getItems()) {
                        if (item.getUnreadCount() > 0 && TextUtils.equals(item.getTitle(), "礼包") && SharedPreferencesUtils.getInt(context, "gifts_first") != 1) {
                            hasUnread = true;
                            continue;
                        } else if (item.getUnreadCount() > 0 && !TextUtils.equals(item.getTitle(), "礼包")
                            && !TextUtils.equals(item.getTitle(), "消息")) {
                            hasUnread = true;
                            continue;
                        } else if (item.getUnreadCount() > 0) {
                            hasUnread = true;
                            break;
                        }
                    }

                    // The float view may not exist. When it does, its flag is set either way so it
                    // can also be cleared.
                    if (Game602SDK.getInstance().getFloatView() != null) {
                        if (hasUnread) {
                            Game602SDK.getInstance().getFloatView().setHasUnread(true);
                        } else {
                            Game602SDK.getInstance().getFloatView().setHasUnread(false);
                        }
                    }

                    // Called last, after the unread state is updated.
                    if (listener != null) {
                        listener.onPageGridItemClick(menuItem);
                    }
                }
            });
        }

        viewPager.setAdapter(new PageAdapter(pageViews));

        // A single page gets no dot indicator and no page listener.
        if (pageCount > 1) {
            initPager();
        }
    }

    public void setGridItemClickListener(GridItemClickListener listener) {
        this.listener = listener;
    }

    public interface GridItemClickListener {
        public void onPageGridItemClick(MenuItem entity);
    }
}
