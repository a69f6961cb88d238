/*
 * Shows a fixed list of GridViews as ViewPager pages. instantiateItem adds the grid at that
 * position to the container and returns the grid itself as the page key, so isViewFromObject is an
 * identity check and destroyItem removes the same view. The list is kept by reference, so its size
 * is read live by getCount.
 */
package com.teldelin.gamesdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter {
    private final ArrayList<GridView> pages;

    public PageAdapter(ArrayList<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
