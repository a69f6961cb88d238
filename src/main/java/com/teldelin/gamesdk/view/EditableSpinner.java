/*
 * Builds a username field with a drop-down of previously used accounts, read from UserHistoryDao
 * and shown through AccountListAdapter in a PopupWindow opened by the more button. Picking an
 * entry, or loading the list, writes the chosen UserInfo into the input's tag, which getUser and
 * getSelectUserID later read. A password field can be attached; it shows a fixed placeholder when
 * the chosen account has a saved ticket and is cleared whenever the username text changes. The
 * adapter receives a Handler, and any message to it closes the popup, with what == 1 also
 * reloading the list.
 */
package com.teldelin.gamesdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.utils.DensityUtils;

import java.util.ArrayList;

/**
 *
 * 可编辑下拉列表
 *
 */
public class EditableSpinner extends LinearLayout implements View.OnClickListener {

    private Context context;

    /**
     * passwordView stays null until setPasswordView, so every password update first checks it.
     */
    private EditText usernameInput, passwordView = null;

    private ImageView moreButton;

    private ListView listView;

    private PopupWindow dropDownWindow;

    private AccountListAdapter adapter;

    /**
     * Handed to the adapter in loadUsers; a message while no popup exists is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (dropDownWindow != null) {
                dropDownWindow.dismiss();
                if (msg.what == 1) {
                    loadUsers();
                }
            }
        }
    };

    public EditableSpinner(Context context) {
        this(context, null);
    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is looked up by name at runtime and added so it fills this view.
        View view = LayoutInflater.from(context).inflate(GameSdkUtils.getResourceId(context, "layout", "uuuo_view_editable_spinner"), null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews(view);
    }

    private void initViews(View view) {
        usernameInput = view
                .findViewById(GameSdkUtils.getResourceId(context, "id", "username"));
        // The list is built in code and is the popup's whole content.
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setFocusable(false);
        listView.setSelector(GameSdkUtils.getResourceId(context, "drawable", "uuuo_selector_list"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup closes before the fields change, and the tag is set so getUser returns
                // this account afterwards.
                dismissPopup();
                UserInfo userInfo = adapter.getAccount(position);
                if (userInfo != null) {
                    usernameInput.setTag(adapter.getAccount(position));
                    // Mobile and token accounts show userId; every other type shows userName.
                    if (TextUtils.equals(userInfo.accountType, AccountType.MOBILE)) {
                        usernameInput.setText(adapter.getAccount(position).userId);
                    } else if (TextUtils.equals(userInfo.accountType, AccountType.TOKEN)) {
                        usernameInput.setText(adapter.getAccount(position).userId);
                    } else {
                        usernameInput.setText(adapter.getAccount(position).userName);
                    }
                }
                // The password is written after the username because the watcher added in
                // setPasswordView clears it on each username change; this order keeps the
                // placeholder.
                if (passwordView != null) {
                    if (TextUtils.isEmpty(userInfo.ticket)) {
                        passwordView.setText("");
                    } else {
                        passwordView.setText("~~*$$*~~");
                    }
                }
            }
        });
        dropDownWindow = new PopupWindow(context);
        dropDownWindow.setContentView(listView);
        dropDownWindow.setOutsideTouchable(true);
        dropDownWindow.setFocusable(true);
        dropDownWindow.setBackgroundDrawable(context.getResources().getDrawable(GameSdkUtils.getResourceId(context, "drawable", "uuuo_spinner_drawable")));

        moreButton = view.findViewById(GameSdkUtils.getResourceId(context, "id", "username_more"));
        moreButton.setOnClickListener(this);
    }

    private void dismissPopup() {
        dropDownWindow.dismiss();
    }

    private void showPopup() {
        // Anchored below this view and shifted 30dp left.
        dropDownWindow.showAsDropDown(this, -DensityUtils.dip2px(context, 30), 0);
    }

    /**
     * Rebuilds the adapter from the stored history on each call; the first entry becomes the
     * default selection, and an empty history hides the more button and clears both fields. Until
     * this runs the adapter is null.
     */
    public void loadUsers() {
        ArrayList<UserInfo> users = UserHistoryDao.getInstance(context).getAllUsers();
        Log.e(EditableSpinner.class.getSimpleName(), users.toString());
        adapter = new AccountListAdapter(context, users, mHandler);
        listView.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            UserInfo userInfo = adapter.getAccount(0);
            usernameInput.setTag(userInfo);
            if (TextUtils.equals(userInfo.accountType, AccountType.MOBILE)) {
                usernameInput.setText(userInfo.userId);
            } else if (TextUtils.equals(userInfo.accountType, AccountType.TOKEN)) {
                usernameInput.setText(userInfo.userId);
            } else {
                usernameInput.setText(userInfo.userName);
            }
            if (passwordView != null) {
                if (TextUtils.isEmpty(userInfo.ticket)) {
                    passwordView.setText("");
                } else {
                    passwordView.setText("~~*$$*~~");
                }
            }
            setMoreButtonVisibility(VISIBLE);
        } else {
            setMoreButtonVisibility(GONE);

            usernameInput.setText("");
            if (passwordView != null) {
                passwordView.setText("");
            }
        }
    }

    public void setMoreButtonVisibility(int visibility) {
        moreButton.setVisibility(visibility);
    }

    public String getInputText() {
        return usernameInput.getText().toString();
    }

    /**
     * Returns "" when nothing is tagged or the type is unknown; a USERNAME account gives userName,
     * mobile and token accounts give userId.
     */
    public String getSelectUserID() {
        UserInfo user = getUser();
        if (user == null) {
            return "";
        } else {
            if (TextUtils.equals(user.accountType, AccountType.MOBILE)) {
                return user.userId;
            } else if (TextUtils.equals(user.accountType, AccountType.USERNAME)) {
                return user.userName;
            } else if (TextUtils.equals(user.accountType, AccountType.TOKEN)) {
                return user.userId;
            }
        }
        return "";
    }

    /**
     * The tag changes only on selection or loadUsers, so text typed by hand leaves the earlier
     * account in place.
     */
    public UserInfo getUser() {
        Object tag = usernameInput.getTag();
        if (tag != null) {
            return (UserInfo) tag;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        showPopup();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The popup is resized on every measure: 40dp wider than this view and 130dp tall.
        dropDownWindow.setWidth(MeasureSpec.getSize(widthMeasureSpec)
                + DensityUtils.dip2px(context, 40));
        dropDownWindow.setHeight(DensityUtils.dip2px(context, 130));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the placeholder at once; touching the field clears it only while it still holds the
     * placeholder, and returning false lets the normal touch handling go on.
     */
    public void setPasswordView(EditText passwordView) {
        this.passwordView = passwordView;
        passwordView.setText("~~*$$*~~");
        passwordView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                if (TextUtils.equals(editText.getText().toString(), "~~*$$*~~")) {
                    editText.setText("");
                }
                return false;
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including setText from selection or loadUsers.
                passwordView.setText("");
            }
        });
    }

    public void setUsernameText(String username) {
        // Null or empty names are ignored, keeping the current text.
        if (usernameInput != null && !TextUtils.isEmpty(username)) {
            usernameInput.setText(username);
        }
    }
}
