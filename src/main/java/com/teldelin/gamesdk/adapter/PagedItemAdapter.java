/*
 * Adapter that shows one page of a shared MenuItem list. Row position p maps to list index
 * page*pageSize+p in getItem, getItemId and getView alike. Each row shows a title, an icon loaded
 * through Universal Image Loader with one placeholder drawable, and an unread badge.
 */
package com.teldelin.gamesdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

import java.util.List;

public class PagedItemAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<MenuItem> items;
    private int page;
    private int pageSize;
    private Context context;
    private int layoutRes;

    private DisplayImageOptions imageOptions;

    public PagedItemAdapter(Context context, List<MenuItem> items, int page, int pageSize,int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.page = page;
        this.pageSize = pageSize;
        this.layoutRes = layoutRes;


        // The same placeholder covers loading, an empty URI and a failure. Images are cached on
        // disk only and decoded with power-of-two downsampling.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                .showImageForEmptyUri(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                .showImageOnFail(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

    }

    //当前页的条目数，最后一页可能不满
    @Override
    public int getCount() {
        // Full pages give pageSize, and the last page gives the remainder. For example, with 10
        // items and pageSize 4, page 0 gives 4 and page 2 gives 10-8=2. With 8 items, page 1 gives
        // 8-4=4. page must start inside the list.
        return items.size()>(page + 1) * pageSize ? pageSize:(items.size()-page*pageSize);
    }

    @Override
    public Object getItem(int position) {
        return items.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the absolute list index, so ids differ across pages.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = page * pageSize + position;
        MenuItem item = items.get(index);
        // A null item skips binding and returns convertView exactly as it was passed in.
        if (item != null) {
            ViewHolder holder;
            // New rows are inflated and their views cached in a ViewHolder tag. Recycled rows
            // reuse the tag, so the findViewById lookups happen once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder();

                holder.titleView = convertView.findViewById(GameSdkUtils.getResourceId(context,"id","textView"));

                holder.iconView = convertView.findViewById(GameSdkUtils.getResourceId(context,"id","imageView"));

                holder.unreadBadge =  convertView.findViewById(GameSdkUtils.getResourceId(context,"id","float_unread"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.iconView, imageOptions, null);


            //礼包的未读标记只在首次进入礼包前显示
            if (TextUtils.equals(item.getTitle(),"礼包")&&item.getUnreadCount() > 0 && SharedPreferencesUtils.getInt(context, "gifts_first") != 1) {

                // The gift item shows its badge only while the gifts_first preference is not 1.
                // Any other item shows its badge whenever unreadCount is above zero.
                holder.unreadBadge.setVisibility(View.VISIBLE);

            } else if (item.getUnreadCount() > 0 && !TextUtils.equals(item.getTitle(),"礼包")) {

                holder.unreadBadge.setVisibility(View.VISIBLE);

            } else {

                // The explicit GONE is needed because a recycled row may still be showing the
                // badge from an earlier item.
                holder.unreadBadge.setVisibility(View.GONE);

            }
        }

        return convertView;
    }


   /**
    * Caches the three views of one inflated row so that getView can rebind without searching the
    * view tree again.
    */
   class ViewHolder {

        public TextView titleView;

        public ImageView iconView;

        public View unreadBadge;
    }
}
