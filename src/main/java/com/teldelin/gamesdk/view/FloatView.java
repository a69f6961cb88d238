/*
 * Shows a draggable floating icon over an activity in a PopupWindow, only for a logged-in user.
 * The constructor fetches menu data through AccountManager and stores a parsed MenuItem in
 * ConfigManager. initAndShow places the icon, then a countdown snaps it to the nearer side edge,
 * shrinks it and finally dims it; touching restores it and stops the countdown. Dragging moves the
 * icon and shows a delete bar at the bottom, whose on-screen bounds a layout listener records. A
 * short tap opens FloatMenuActivity, and letting go over the delete bar removes the icon. destory
 * and removal both clear the floatView reference in Game602SDK so a new icon can be made.
 */
package com.teldelin.gamesdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.activity.FloatMenuActivity;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.timer.StringRequestTask.MenuCallback;
import com.teldelin.gamesdk.utils.DensityUtils;
import com.teldelin.gamesdk.utils.JsonTool;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class FloatView {

    private Activity activity;
    /**
     * floatPopup holds the icon; hidePopup is the delete bar, created on the first drag.
     */
    private PopupWindow floatPopup = null, hidePopup = null;
    private CountDownTimer countDownTimer;
    /**
     * x and y are the popup position in pixels; downX and downY are reset on each move, so each
     * move applies only the step since the last event.
     */
    private int x, y, downX, downY;
    /**
     * Set while the finger is inside the delete zone and checked when the finger lifts.
     */
    private boolean inDeleteZone = false;
    private ImageView floatImage;// 控制小窗口的图片
    private ImageView deleteImage;// 删除的图片
    private TextView deleteText;// 删除的文字
    private final float idleAlpha = 0.6f;// 空闲时候透明度
    private View unreadView;
    /**
     * The delete bounds are zero until the bar is laid out; the margin widens the hit area by 80
     * pixels on every side.
     */
    private int deleteLeft, deleteTop, deleteWidth, deleteHeight,
            deleteZoneMargin = 80;

    /**
     * Stops a second initAndShow from adding another popup.
     */
    private boolean shown = false;

    public FloatView(Activity activity) {
        super();
        this.activity = activity;
        loadMenuConfig();
    }

    /**
     * Full icon width in dp; when docked the width is halved to 23dp.
     */
    private int iconSizeDp = 46;

    private void loadMenuConfig() {
        if (!TextUtils.isEmpty(Game602SDK.getInstance().getUserID())) {
            AccountManager.loadMenuIcons(activity);
            AccountManager.refreshUnreadStatus(activity);
            AccountManager.loadSettings(activity);
            //加载网络菜单
            AccountManager.fetchUserBalance(activity, Game602SDK.getInstance().getUserID(), new MenuCallback() {
                @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                @Override
                public void onResult(HttpResult<String> httpResult) {
                    // Only result code 0 is parsed, and a null parse result is not stored.
                    if (httpResult.getCode() == 0) {
                        MenuItem item = JsonTool.parseMenuItemEntity(httpResult.getData());
                        if (item != null) {
                            ConfigManager.getInstance().setPendingRequest(item);
                        }
                    }
                }
            });
        }
    }

    private void setIconWidth(int iconSize) {
        ViewGroup.LayoutParams lp = floatImage.getLayoutParams();
        // Only the width changes, converted from dp to pixels.
        lp.width = DensityUtils.dip2px(activity, iconSize);
        floatImage.setLayoutParams(lp);
    }

    private void createHidePopup() {
        // Built once and reused until removal or destory sets it back to null.
        if (hidePopup == null) {
            View deleteView = LayoutInflater.from(activity).inflate(
                    GameSdkUtils.getResourceId(activity, "layout", "uuuo_view_float_hide"),
                    null);
            deleteView.setFocusable(true);
            deleteView.setFocusableInTouchMode(true);
            hidePopup = new PopupWindow(deleteView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hidePopup.setFocusable(false);
            deleteText = deleteView.findViewById(GameSdkUtils.getResourceId(activity,
                    "id", "text_delete"));
            deleteImage = deleteView
                    .findViewById(GameSdkUtils.getResourceId(activity, "id", "img_delete"));
            deleteImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Bounds are read again on each layout; e.g. an image at (500, 1800)
                            // sized 100x100 gives a zone from 420 to 680 across and 1720 to 1980
                            // down once the margin is added.
                            int[] location = new int[2];
                            deleteImage.getLocationOnScreen(location);
                            deleteLeft = location[0];
                            deleteTop = location[1];
                            deleteWidth = deleteImage.getWidth();
                            deleteHeight = deleteImage.getHeight();
                        }
                    });
        }
    }

    public void destory() {
        if (hidePopup != null) {
            hidePopup.dismiss();
            hidePopup = null;
        }

        if (floatPopup != null) {
            floatPopup.dismiss();
            floatPopup = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Clearing the SDK's reference lets a new FloatView be created.
        activity = null;
        Game602SDK.getInstance().floatView = null;
    }

    public void hideFloat() {
        // The image's parent is hidden, and the countdown is stopped so it does not move the
        // hidden icon.
        if (floatImage != null) {
            ((View) floatImage.getParent()).setVisibility(View.INVISIBLE);
            countDownTimer.cancel();
        }
    }

    /**
     * 初始化浮标和显示浮标
     */
    public void initAndShow() {
        // Checks run in order: login, already shown, finishing activity.
        if (TextUtils.isEmpty(Game602SDK.getInstance().getUserID())) {
            ShowMessageUtils.show(activity, "请登录后,创建浮标");
            return;
        }
        if (shown) {
            return;
        }
        if (activity.isFinishing()) {
            ShowMessageUtils.show(activity, "Activity 对象已经关闭");
            return;
        }
        // 初始化UI控件
        View floatView = LayoutInflater.from(activity).inflate(
                GameSdkUtils.getResourceId(activity, "layout", "uuuo_view_float"), null);
        floatView.setFocusable(true);
        floatView.setFocusableInTouchMode(true);
        floatImage = floatView.findViewById(GameSdkUtils.getResourceId(activity, "id",
                "float_image"));
        unreadView = floatView.findViewById(GameSdkUtils.getResourceId(activity, "id",
                "float_unread"));

        final Point screenSize = GameSdkUtils.getScreenSize(activity);
        // A freshly inflated view has not been measured, so its width and height are 0 here: x
        // starts at 0 and y at half the screen height, e.g. 960 on a 1920-pixel screen.
        x = floatView.getWidth();
        y = (screenSize.y + floatView.getHeight()) / 2;
        floatPopup = new PopupWindow(floatView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        floatPopup.setFocusable(false);
        try {
            // Failure to show, such as from a missing window token, is ignored; the view is marked
            // shown only once it shows, so a later call can try again.
            floatPopup.showAtLocation(new View(activity), Gravity.LEFT | Gravity.TOP, x, y);
            shown = true;
        } catch (Exception e) {
        }
        // Runs 8 s with a tick every 2 s: the tick near 8000 ms left does nothing, the one near
        // 6000 snaps to an edge, those near 4000 and 2000 shrink the icon, and onFinish dims it to
        // idleAlpha.
        countDownTimer = new CountDownTimer(8000, 2000) {
            boolean atLeftEdge = true;

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (millisUntilFinished < 7000 && millisUntilFinished > 5000) {
                        // The nearer side wins: on a 1080-pixel-wide screen, x = 600 moves to 1080
                        // and x = 400 moves to 0.
                        if (x <= screenSize.x / 2) {
                            x = 0;
                            atLeftEdge = true;
                        } else {
                            x = screenSize.x;
                            atLeftEdge = false;
                        }
                        if (floatPopup != null && !activity.isFinishing()) {
                            floatPopup.update(x, y, -1, -1);
                        }

                    } else if (millisUntilFinished < 5000) {
                        setIconWidth(iconSizeDp / 2);
                        if (floatImage != null && activity != null) {
                            // The docked side picks the image: the left edge uses
                            // uuuo_float_right, the right edge uuuo_float_left.
                            if (atLeftEdge) {
                                floatImage.setImageResource(GameSdkUtils.getResourceId(activity,
                                        "drawable", "uuuo_float_right"));
                            } else {
                                floatImage.setImageResource(GameSdkUtils.getResourceId(activity,
                                        "drawable", "uuuo_float_left"));
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any error during a tick removes the whole float view.
                    destory();
                    e.printStackTrace();
                }

            }

            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onFinish() {
                floatView.setAlpha(idleAlpha);
            }
        };
        countDownTimer.start();

        floatView.setOnTouchListener(new View.OnTouchListener() {
            long lastDownTime = 0;
            // Keeps the icon inside the screen vertically; x is not clamped.
            int maxY = screenSize.y - DensityUtils.dip2px(activity, iconSizeDp);

            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // A press restores full size, the normal image and full opacity, and
                            // stops the countdown so the icon does not dock mid-drag.
                            setIconWidth(iconSizeDp);
                            floatImage.setImageResource(GameSdkUtils.getResourceId(activity,
                                    "drawable", "uuuo_float"));
                            floatView.setAlpha(1);
                            countDownTimer.cancel();
                            lastDownTime = System.currentTimeMillis();
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            // E.g. a last point of (100, 500) and a new point of (130, 480) move
                            // the icon 30 right and 20 up.
                            int offsetX = moveX - downX;
                            int offsetY = moveY - downY;
                            y += offsetY;
                            x += offsetX;
                            if (y < 0) {
                                y = 0;
                            } else {
                                if (y > maxY) {
                                    y = maxY;
                                }
                            }
                            if (floatPopup != null && !activity.isFinishing()) {
                                floatPopup.update(x, y, -1, -1);
                            }
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            // The delete bar appears only when a single move step exceeds 10
                            // pixels on either axis.
                            if (Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10) {
                                createHidePopup();
                                hidePopup.showAtLocation(new View(activity), Gravity.BOTTOM,
                                        0, 0);

                            }
                            // The hit test uses the finger's raw position, not the icon's
                            // position.
                            boolean isX = moveX > deleteLeft - deleteZoneMargin
                                    && moveX < deleteLeft + deleteWidth + deleteZoneMargin;
                            boolean isY = moveY > deleteTop - deleteZoneMargin
                                    && moveY < deleteTop + deleteHeight + deleteZoneMargin;

                            if (isX && isY) {
                                // The tag marks the highlighted state, so the image and text color
                                // change only when the finger enters or leaves the zone.
                                if (deleteImage != null && deleteImage.getTag() == null) {
                                    deleteImage.setImageResource(GameSdkUtils.getResourceId(
                                            activity, "drawable", "uuuo_hide_on"));
                                    deleteImage.setTag(true);
                                    inDeleteZone = true;
                                    if (deleteText != null) {
                                        deleteText.setTextColor(Color.parseColor("#ea8010"));
                                    }
                                }
                            } else {
                                if (deleteImage != null && deleteImage.getTag() != null) {
                                    deleteImage.setImageResource(GameSdkUtils.getResourceId(
                                            activity, "drawable", "uuuo_hide_off"));
                                    deleteImage.setTag(null);
                                    inDeleteZone = false;
                                    if (deleteText != null) {
                                        deleteText.setTextColor(Color.WHITE);
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Restarting the countdown makes the icon dock and dim again after
                            // each release.
                            countDownTimer.start();
                            if (hidePopup != null) {
                                hidePopup.dismiss();
                            }
                            // Any press shorter than 300 ms counts as a tap however far it moved,
                            // and skips the delete check.
                            if (System.currentTimeMillis() - lastDownTime < 300) {
                                // 短按打开菜单
                                Intent intent = new Intent(activity, FloatMenuActivity.class);
                                activity.startActivity(intent);
                                break;
                            }
                            // Removal nulls hidePopup as well, so the next drag builds the bar and
                            // its layout listener again.
                            if (inDeleteZone) {
                                countDownTimer.cancel();
                                floatPopup.dismiss();
                                hidePopup = null;
                                floatPopup = null;
                                shown = false;
                                Game602SDK.getInstance().floatView = null;
                            }

                            break;
                    }
                } catch (Exception e) {
                    destory();
                    e.printStackTrace();
                }
                // Every touch event is consumed.
                return true;
            }

        });

    }

    public void resume() {
        // Only the delete bar is dismissed; the icon stays.
        if (hidePopup != null) {
            hidePopup.dismiss();
        }
    }

    public void setHasUnread(Boolean hasUnread) {
        // Does nothing before initAndShow has found the unread marker.
        if (unreadView != null) {
            if (hasUnread) {
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }

    public void showFloat() {
        if (floatImage != null) {
            ((View) floatImage.getParent()).setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

}
