package com.teldelin.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.entity.account.UserInfo;

import java.util.ArrayList;

/**
 * Lists stored accounts, one row per UserInfo. A null list shows zero rows.
 */
public class AccountListAdapter extends BaseAdapter {
    private ArrayList<UserInfo> accounts;
    private Context context;
    private Handler handler;

    public AccountListAdapter(Context context, ArrayList<UserInfo> accounts, Handler handler) {
        this.context = context;
        this.accounts = accounts;
        this.handler = handler;
    }

    /**
     * Returns null only when the list itself is null. Otherwise get() throws for a position
     * outside 0..size-1.
     */
    public UserInfo getAccount(int position) {
        return accounts == null ? null : accounts.get(position);
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Needs a non-null list. getCount() returns 0 for a null list, so no rows are requested
        // then.
        final UserInfo userInfo = accounts.get(position);

        ViewHolder viewHolder;
        // Rows are recycled. The ViewHolder is kept in the view's tag so the id lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, GameSdkUtils.getResourceId(context, "layout", "uuuo_view_spinner_list_item"), null);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so every branch must set both buttons' visibility. A visitor row
        // keeps the old remove listener, but that button is GONE and can't be clicked.
        if (TextUtils.equals(userInfo.accountType, AccountType.TYPE_USER)) {
            viewHolder.icon.setImageResource(GameSdkUtils.getResourceId(context, "drawable", "uuuo_user"));
            viewHolder.name.setText(userInfo.userName);
            // A null gameName shows a placeholder text instead of an empty line.
            viewHolder.recent.setText(userInfo.gameName == null ? "暂无游戏" : userInfo.gameName);
            viewHolder.bindButton.setVisibility(View.GONE);
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindDialog dialog = new BindDialog(context, new DialogCallback() {
                        @Override
                        public void onAction(Dialog dialog) {
                            // If the handler's looper is this thread, message 1 is handled only
                            // after onAction returns, so the delete has already run by then.
                            handler.sendEmptyMessage(1);
                            UserHistoryDao.getInstance(context).deleteUser(userInfo.userId);
                        }
                    }, null);
                    // show() comes first because a Dialog's onCreate runs on its first show().
                    // Views set up there exist only afterwards.
                    dialog.show();
                    dialog.setTitle("确定删除账户信息");
                    dialog.setUsername(userInfo.userName);
                    dialog.setSuffix("?");
                }
            });
        } else if (TextUtils.equals(userInfo.accountType, AccountType.TYPE_USERNAME)) {
            viewHolder.icon.setImageResource(GameSdkUtils.getResourceId(context, "drawable", "uuuo_username_black"));
            viewHolder.name.setText(userInfo.userName);
            viewHolder.recent.setText(userInfo.gameName == null ? "暂无游戏" : userInfo.gameName);
            viewHolder.bindButton.setVisibility(View.GONE);
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindDialog dialog = new BindDialog(context, new DialogCallback() {
                        @Override
                        public void onAction(Dialog dialog) {
                            handler.sendEmptyMessage(1);
                            UserHistoryDao.getInstance(context).deleteUser(userInfo.userId);
                        }
                    }, null);
                    dialog.show();
                    dialog.setTitle("确定删除账户信息");
                    dialog.setUsername(userInfo.userName);
                    dialog.setSuffix("?");
                }
            });
        } else {
            viewHolder.icon.setImageResource(GameSdkUtils.getResourceId(context, "drawable", "uuuo_visitor"));
            // Visitor rows show userId instead of userName.
            viewHolder.name.setText(userInfo.userId);
            viewHolder.recent.setText(userInfo.gameName == null ? "暂无游戏" : userInfo.gameName);
            viewHolder.bindButton.setVisibility(View.VISIBLE);
            viewHolder.removeButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    protected class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView recent;
        public ImageView removeButton;
        public TextView bindButton;

        public ViewHolder(View convertView) {
            this.icon = convertView.findViewById(GameSdkUtils.getResourceId(context,
                "id", "game_item"));
            this.name = convertView.findViewById(GameSdkUtils.getResourceId(context,
                "id", "username"));
            this.recent = convertView.findViewById(GameSdkUtils.getResourceId(context,
                "id", "game_recent"));
            this.removeButton = convertView.findViewById(GameSdkUtils.getResourceId(
                context,
                "id", "remove_username"));
            this.bindButton = convertView.findViewById(GameSdkUtils.getResourceId(
                context,
                "id", "bind_username"));
        }
    }
}
