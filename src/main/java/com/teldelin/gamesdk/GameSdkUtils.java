/*
 * Static helpers used across the SDK's screens: manifest meta-data lookups, device identifiers,
 * resource-id lookup by name, menu JSON conversion, and small view and intent helpers. The class
 * also holds process-wide state in static fields that other screens read and write, such as
 * webBackEnabled, which BaseWebActivity checks when back is pressed. Most lookups fall back to an
 * empty string instead of throwing, so callers get "" when a value or service is missing.
 */
package com.teldelin.gamesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.utils.JsonTool;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Settings, device facts and small view helpers shared by the SDK's screens.
 */
public final class GameSdkUtils {
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";
    public static final String ICON_VERSION_KEY = "icon_version";
    public static final String MINE_ICON_VERSION_KEY = "mine_icon_version";
    public static final String SER_MENU_ITEMS_KEY = "menu_items";
    public static final String MINE_SER_MENU_ITEMS_KEY = "mine_menu_items";
    public static final String INSTALL_CHANNEL_KEY = "install_channel";
    private static final String APK_CHANNEL_PREFIX = "META-INF/uuuochannel_";
    /**
     * Eleven digits, the first 1 and the second 3 to 9: 13900000000 matches, while 12900000000 and
     * a 10-digit number do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean archiveMode = false;
    public static boolean autoLoginCancelled = false;
    /**
     * Read by BaseWebActivity.onBackPressed; while it is false, back closes the web screen instead
     * of stepping back through the page history.
     */
    public static boolean webBackEnabled = false;
    public static boolean testMode = false;
    /** The account history is kept on shared storage, so every game of the platform sees it. */
    public static String dbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/uuuo_sdk";
    public static String imageCachePath;
    private static String appLabel;

    private GameSdkUtils() {
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type; this method passes that
        // 0 on without raising an error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A new map on each call. time is whole seconds, so a clock reading of 123456 ms gives "123".
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", getGameId(context));
        params.put("version", Game602SDK.getInstance().getSDKVersion());
        params.put("device_id", getDeviceId(context));
        params.put("os", "android");
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in; without it the bundle is
            // null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An absent key or an app with no meta-data gives "". A non-string value comes back as
            // its String.valueOf text, e.g. an integer 42 gives "42".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getGameId(Context context) {
        return getMetaData(context, "UGAME_GAME_ID");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "UGAME_APP_KEY");
    }

    public static String getChannelCode(Context context) {
        return getMetaData(context, "UGAME_CHANNEL");
    }

    public static String getToutiaoAppId(Context context) {
        return getMetaData(context, "TOUTIAO_APP_ID");
    }

    public static String getToutiaoAppName(Context context) {
        return getMetaData(context, "TOUTIAO_APP_NAME");
    }

    public static boolean loadToutiaoTestFlag(Context context) {
        // parseBoolean is true only for "true" in any letter case, so a missing key gives false.
        return Boolean.parseBoolean(getMetaData(context, "TOUTIAO_DEBUG"));
    }

    /** The game's name, its application label. */
    public static String getCachedAppLabel(Context context) {
        // Cached in a static field once a non-empty label is found. An empty label is looked up
        // again on every call.
        if (TextUtils.isEmpty(appLabel)) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            appLabel = label == null ? "" : label.toString();
        }
        return appLabel;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** The signature permission that the "com.pay" sender must hold and the pay receiver asks for. */
    public static String getPayPermission(Context context) {
        // For example, the package com.example.game gives com.example.game.permission.PAY.
        return context.getPackageName() + ".permission.PAY";
    }

    /** The channel packed into the APK as an empty entry META-INF/uuuochannel_CHANNEL, or "". */
    public static String readChannelFromApk(Context context) {
        // Scans the installed APK's entries in order and returns the text after the prefix on the
        // first match, so META-INF/uuuochannel_abc gives "abc". An unreadable file or no matching
        // entry gives "".
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(APK_CHANNEL_PREFIX)) {
                    return name.substring(APK_CHANNEL_PREFIX.length());
                }
            }
        } catch (IOException | RuntimeException e) {
            return "";
        }
        return "";
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null. In that case, or when no entry has this pid, the
        // package name is returned instead.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The Android id, or else an id made once and kept. */
    public static String getDeviceId(Context context) {
        // Tries the Android id first, then an id saved in preferences, then a new random UUID. The
        // UUID is saved so that later calls return the same value.
        String id = getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtils.getString(context, "device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtils.setString(context, "device_id", id);
            }
        }
        return id;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service or a security refusal raises a RuntimeException, which is
            // caught here and gives "".
            return String.valueOf(wifi.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException is a RuntimeException, so a denied phone-state permission also
            // gives "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static ImageLoaderConfiguration buildImageLoaderConfig(Context context) {
        // Three loader threads; every other setting keeps the library default.
        return new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).build();
    }

    /**
     * All or nothing: bad JSON, or any element that fails to parse, makes the whole result null.
     * Otherwise each item's index is its array position, e.g. the third element gets 2.
     */
    public static LinkedList<MenuItem> decodeMenuItems(String text) {
        try {
            JSONArray array = JsonTool.parseJSONArray(text);
            LinkedList<MenuItem> items = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                MenuItem item = JsonTool.parseMenuItemEntity(array.getString(i));
                if (item == null) {
                    return null;
                }
                item.setIndex(i);
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String encodeMenuItems(LinkedList<MenuItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (MenuItem item : items) {
                // Each item becomes an object with uri nested under data, e.g.
                // {"key":…,"mode":…,"data":{"uri":…}}.
                array.put(new JSONObject().put("key", item.getKey()).put("title", item.getTitle())
                        .put("icon", item.getIconUrl()).put("mode", item.getMode())
                        .put("data", new JSONObject().put("uri", item.getUri())));
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and callers need no try block.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** Disables the button for 60 s and shows the seconds left on it. */
    public static void startSmsCountdown(final Button button) {
        final CharSequence text = button.getText();
        button.setEnabled(false);
        // Runs for 60000 ms in total, ticking every 1000 ms.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59400 ms left shows "60s" and 400 ms shows "1s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Restores the label saved before the countdown and makes the button tappable
                // again.
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The changed attributes must be set back on the window for the new alpha to apply; 0 is
        // fully transparent and 1 is opaque.
        activity.getWindow().setAttributes(lp);
    }

    /** Saves the view as a PNG in the app's pictures folder and returns its path, or "" on failure. */
    public static String captureView(Context context, View view) {
        // Zero sizes are raised to 1 because createBitmap rejects a width or height of 0, so an
        // unmeasured view yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps captures taken at different moments from overwriting
        // each other.
        File file = new File(dir, "uuuo_account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    public static void setupTitleBar(final Activity activity, String title) {
        ((TextView) activity.findViewById(getResourceId(activity, "id", "title_text"))).setText(title);
        activity.findViewById(getResourceId(activity, "id", "title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static void openWeChat(Activity activity) {
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher entry, and then nothing happens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void openSystemBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize reports the area available to the app, which can exclude system bars.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
