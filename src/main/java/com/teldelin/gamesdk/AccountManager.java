/*
 * Static entry points that send account, login, profile, statistics and menu requests to the SDK's
 * server and apply the replies to local state. Most calls build their params from
 * GameSdkUtils.buildCommonParams and a login ticket read from UserHistoryDao. They then run an
 * ObjectRequestTask or StringRequestTask and do their work in its callback; checkRealName,
 * submitRealName and reportPlayTime instead post with GetPostUrl or HttpUtils and use the returned
 * string directly. A successful login writes the user and game to UserHistoryDao, sets the user id
 * and session token on Game602SDK, and keeps the login token in the static loginToken. It then
 * ends through notifyLoginSuccess, onLoginSuccess or onPasswordSet, which schedule the play-time
 * tracker and answer the game's login listener.
 */
package com.teldelin.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.channel.ChannelLoader;
import com.teldelin.gamesdk.channel.ConfigManager;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.Pair;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.entity.channel.ChannelInfo;
import com.teldelin.gamesdk.entity.account.GameListEntry;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.entity.http.HttpCallback;
import com.teldelin.gamesdk.entity.http.HttpDataMobile;
import com.teldelin.gamesdk.entity.http.HttpResult;
import com.teldelin.gamesdk.entity.http.MenuItem;
import com.teldelin.gamesdk.entity.http.RegisterResult;
import com.teldelin.gamesdk.entity.http.Statistic;
import com.teldelin.gamesdk.jsbridge.JniObject;
import com.teldelin.gamesdk.open.UGameState;
import com.teldelin.gamesdk.timer.ObjectRequestTask;
import com.teldelin.gamesdk.timer.PlayTimeTracker;
import com.teldelin.gamesdk.timer.ResultCallback;
import com.teldelin.gamesdk.timer.StringRequestTask;
import com.teldelin.gamesdk.utils.GetPostUrl;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.JsonTool;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;
import com.teldelin.gamesdk.utils.TouTiaoSdk;
import com.teldelin.gamesdk.utils.TrackSDK;
import com.teldelin.gamesdk.view.LoadingDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Timestamp in ms of the last accepted loginByPassword call; its reply sets it back to 0.
     */
    private static long lastAccountLoginTime = 0;
    private static long lastPostTime = 0;

    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * The guest, code, mobile and token timestamps work like lastAccountLoginTime for their own
     * login method: a call within 3000 ms of the stored time is dropped with a log message, and
     * the reply resets the field to 0 so a finished request allows an immediate retry.
     */
    private static long lastGuestLoginTime = 0;
    private static long lastCodeLoginTime = 0;
    private static long lastMobileLoginTime = 0;
    private static long lastTokenLoginTime = 0;
    /**
     * Set when the PlayTimeTracker is first scheduled and never cleared in this class, so the
     * three login-finish methods schedule it at most once while the class stays loaded.
     */
    private static boolean heartbeatStarted = false;
    /**
     * Login token from the most recent successful login reply in this class; checkRealName and
     * submitRealName send it, so it is still null if they run before any login here.
     */
    private static String loginToken;

    /**
     * Signs and posts the install statistic, showing a loading dialog until the reply. On code 0
     * it copies the returned uid and suid into statistic, forwards it to reportStatistic and saves
     * the channel through ChannelLoader. The method returns the same object at once, before the
     * reply, so the caller only sees the is_first and signature set here.
     */
    public static Statistic uploadStatistic(final Context context, final Statistic statistic) {
        final LoadingDialog loadingDialog = LoadingDialog.create(context);
        try {
            // is_first is "1" while the "is_first" preference is empty, which lasts until
            // reportStatistic gets a code 0 reply and stores it; after that every statistic sends
            // "0".
            if (TextUtils.isEmpty(SharedPreferencesUtils.getString(context, "is_first"))) {
                statistic.setIs_first("1");
            } else {
                statistic.setIs_first("0");
            }
            // The signature is taken after is_first is filled in, and the params below read the
            // same object, so the signed object and the sent fields agree.
            String sign = JniObject.getStatisticSign(statistic);
            statistic.setSignature(sign);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("is_first", statistic.getIs_first());
            params.put("uid", statistic.getUid());
            params.put("suid", statistic.getSuid());
            params.put("gameid", statistic.getGameid());
            params.put("gameName", statistic.getGameName());
            params.put("deviceId", statistic.getDeviceId()); // device
            params.put("version", statistic.getVersion());
            params.put("package_name", statistic.getPackage_name());
            params.put("mac", statistic.getAndroidMac());
            params.put("imei", statistic.getAndroidIMEI());
            params.put("androidID", statistic.getAndroidId());
            params.put("client_type", statistic.getOs());
            params.put("signature", statistic.getSignature());
            params.put("device_type", Build.MANUFACTURER);
            params.put("device_version", Build.MODEL);
            params.put("os", "android");
            params.put("os_version", Build.VERSION.RELEASE);
            // The dialog is shown only once the params are built and is dismissed in the callback,
            // whatever the reply code.
            loadingDialog.show();
            new StringRequestTask(context, ApiUrls.statisticUrl, params, -1, new StringRequestTask.MenuCallback() {
                @Override
                public void onResult(HttpResult<String> httpResult) {
                    Log.e(AccountManager.class.getSimpleName(), "post success:" + httpResult.toString());
                    loadingDialog.dismiss();
                    if (httpResult.getCode() == 0) {
                        String string = httpResult.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            String suid = jsonObject.getString("suid");
                            String uid = jsonObject.getString("uid");
                            statistic.setUid(uid);
                            statistic.setSuid(suid);
                            // reportStatistic recomputes is_first and the signature, because uid
                            // and suid have just changed.
                            reportStatistic(context, statistic); // report statistics
                            String channel = uid;
                            // Without a suid, the uid alone is the channel and is also stored
                            // under INSTALL_CHANNEL_KEY. With a suid, the channel becomes uid#suid
                            // and that key is left as it is. For example, uid "100" with suid "7"
                            // saves channel "100#7".
                            if (TextUtils.isEmpty(suid)) { // Ordinary channel
                                SharedPreferencesUtils.setString(context, GameSdkUtils.INSTALL_CHANNEL_KEY, uid);
                            } else { // With sub-channel
                                channel = uid + "#" + suid;
                            }
                            ChannelInfo info = new ChannelInfo();
                            info.setChannelCode(channel);
                            info.setApkChannel(GameSdkUtils.readChannelFromApk(context));
                            info.setPackageName(GameSdkUtils.getAppPackageName(context));
                            new ChannelLoader(context).save(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a nonzero code the channel is built from the uid already in
                        // statistic, used as both channel code and APK channel, so a channel
                        // record is written even when the post fails.
                        ChannelInfo info = new ChannelInfo();
                        info.setChannelCode(statistic.getUid());
                        info.setApkChannel(statistic.getUid());
                        info.setPackageName(GameSdkUtils.getAppPackageName(context));
                        new ChannelLoader(context).save(info);
                    }
                }
            }).execute();
        } catch (Exception e) {
            // An exception before execute is only printed; the statistic is still returned and no
            // request is sent.
            e.printStackTrace();
        }
        return statistic;
    }

    /**
     * Asks the server for floating-menu items, sending the cached icon version. Without a user id
     * it shows a toast and sends nothing.
     */
    public static void loadMenuIcons(final Activity activity) {
        if (TextUtils.isEmpty(Game602SDK.getInstance().getUserID())) {
            ShowMessageUtils.show(activity, "获取用户Id失败！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String token = UserHistoryDao.getInstance(activity).getTicket(Game602SDK.getInstance().getUserID());
        params.put("login_token", token);
        String iconsStr = SharedPreferencesUtils.getString(activity, GameSdkUtils.SER_MENU_ITEMS_KEY);
        // A decodable cache is pushed into ConfigManager right away, so the menu has items before
        // the reply arrives. An empty or undecodable cache sends version "0" and leaves
        // ConfigManager's items untouched.
        if (TextUtils.isEmpty(iconsStr)) {
            params.put("icon_version", "0");
        } else {
            LinkedList<MenuItem> items = GameSdkUtils.decodeMenuItems(iconsStr);
            if (items == null) {
                params.put("icon_version", "0");
            } else {
                ConfigManager.getInstance().setItems(items);
                String version = SharedPreferencesUtils.getString(activity, GameSdkUtils.ICON_VERSION_KEY);
                params.put("icon_version", version);
            }
        }
        // MenuIconCallback downloads every icon and replaces the cached items only when all of
        // them succeed.
        final MenuIconCallback callback = new MenuIconCallback(activity);
        StringRequestTask task = new StringRequestTask(activity, ApiUrls.menuIconUrl, params, 0,
                callback);
        task.execute();
    }

    /**
     * Logs in as a new guest ("try game") user, records the user and game locally, counts it as a
     * registration and reports login success. Calls within 3 s of the previous one are dropped.
     */
    public static void loginAsGuest(final Context context) {
        // Strictly less than 3000 ms is dropped. For example, a last accepted call at 10000 ms and
        // a new one at 12500 gives 2500 and is dropped, while one at 13000 passes; the other
        // logins use <= and would also drop 13000.
        if (System.currentTimeMillis() - lastGuestLoginTime < 3000) {
            ShowMessageUtils.showInLogCat("请求过于频繁");
            return;
        } else {
            lastGuestLoginTime = System.currentTimeMillis();
        }
        final String gameId = GameSdkUtils.getGameId(context);
        final String gameName = GameSdkUtils.getCachedAppLabel(context);
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("gid", gameId);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.guestLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile httpDataMobile) {
                // Cleared before the code is checked, so any reply, success or failure, allows the
                // next call at once.
                lastGuestLoginTime = 0;
                if (code == 0) {
                    AccountType accountType = new AccountType(httpDataMobile.getUser_id(),
                            httpDataMobile.getUser_name(), httpDataMobile.getMobile(),
                            httpDataMobile.getLogin_type(), httpDataMobile.getLogin_token());
                    // Kept for checkRealName and submitRealName, which read this field rather than
                    // the stored ticket.
                    loginToken = httpDataMobile.getLogin_token();
                    UserHistoryDao.getInstance(context).insertUser(accountType);
                    GameListEntry entry = new GameListEntry(httpDataMobile.getUser_id(), gameId, gameName);
                    UserHistoryDao.getInstance(context).insertGame(entry);
                    TrackSDK.getInstance().registerSuccess(httpDataMobile.getUser_id());
                    TouTiaoSdk.getTouTiaoSdk().registerSuccess(httpDataMobile.getUser_id());
                    Game602SDK.getInstance().setUserID(httpDataMobile.getUser_id());
                    Game602SDK.getInstance().setSessionToken(httpDataMobile.getSession_token());
                    notifyLoginSuccess(context);
                } else if (code != -101) {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * 验证用户真实信息
     */
    public static void checkRealName(Context context, Handler handler) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        // Uses the static loginToken, not the ticket in UserHistoryDao, so it needs one of this
        // class's logins to have succeeded first.
        params.put("login_token", loginToken);
        String result = GetPostUrl.post(ApiUrls.checkRealNameUrl, params);
        Message msg = new Message();
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("errno") == 0) {
                msg.what = 3;
            } else {
                msg.what = 4;
            }
            JSONObject jsonObject = new JSONObject(jo.getString("data"));
            if ("0".equals(jsonObject.getString("fcm"))) {
                msg.what = 5;
                Game602SDK.getInstance().setRealName(true);
                msg.obj = jsonObject.getString("truename") + "  " + jsonObject.getString("idcard");
            } else {
                msg.what = 6;
                Game602SDK.getInstance().setRealName(false);
            }
        } catch (JSONException e) {
            msg.what = 4;
        }
        handler.sendMessage(msg);
    }

    /**
     * Logs in again with the ticket stored for userInfo.userId. The context must be an
     * AuthActivity whenever the reply is group "3" or an error other than -101, because those
     * paths cast it.
     */
    public static void autoLogin(final Context context, final UserInfo userInfo) {
        // Unlike loginAsGuest, a gap of exactly 3000 ms is also dropped here.
        if (System.currentTimeMillis() - lastTokenLoginTime <= 3000) {
            ShowMessageUtils.showInLogCat("请求过于频繁");
            return;
        }
        lastTokenLoginTime = System.currentTimeMillis();
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("user_id", userInfo.userId);
        String token = UserHistoryDao
                .getInstance(context).getTicket(userInfo.userId);
        params.put("login_token", token);        // 登录token
        params.put("gid", GameSdkUtils.getGameId(context));
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.tokenLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                lastTokenLoginTime = 0;
                if (code == 0) {
                    // The login type is passed as "", and the record is updated rather than
                    // inserted, since the ticket was read from that user's history entry.
                    AccountType accountType = new AccountType(data.getUser_id(), data.getUser_name(),
                            data.getMobile(), "", data.getLogin_token());
                    loginToken = data.getLogin_token();
                    UserHistoryDao.getInstance(context).updateUser(
                            accountType);
                    String gameId = GameSdkUtils.getGameId(context);
                    String gameName = GameSdkUtils.getCachedAppLabel(context);
                    UserHistoryDao.getInstance(context).updateGame(data.getUser_id(), gameId, gameName, accountType.getLastLoginTime());
                    Game602SDK.getInstance().setUserID(data.getUser_id());
                    Game602SDK.getInstance().setSessionToken(data.getSession_token());
                    // Group "3" replies go to the bind dialog, and the listener hears nothing
                    // until that flow finishes.
                    if (data.getGroup().equals("3")) {// 临时用户需要绑定,同时不做回调
                        AuthActivity activity = (AuthActivity) context;
                        activity.showTempUserBindDialog(data);
                    } else {
                        notifyLoginSuccess(context);
                    }
                } else if (code == 2033) {
                    ShowMessageUtils.show(context, message);
                    UserHistoryDao.getInstance(context).clearTicket(userInfo.userId); // 并清空登录信息记录
                    ((AuthActivity) context).loadUsernameView();
                } else if (code != -101) {
                    ((AuthActivity) context).loadUsernameView();
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the ticket stored for user_id and forwards the reply to handler: what 0, the
     * obtainMessage default, with data on code 0, or what 10001 after a toast on any other code,
     * including -101.
     */
    public static void fetchLoginInfo(final Context context, String user_id, final Handler handler) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);
        params.put("login_token", token);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.loginInfoUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                if (code == 0) {
                    Message msg = handler.obtainMessage();
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else {
                    ShowMessageUtils.show(context, message);
                    Message msg = handler.obtainMessage();
                    msg.what = 10001;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        });

        task.execute();
    }

    /**
     * Only a toast reports the result; the caller gets no callback for either outcome.
     */
    public static void sendSmsCode(final Context context, String mobile) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("mobile", mobile);
        params.put("code", "code4"); // 验证码类型
        ObjectRequestTask<Object> task = new ObjectRequestTask<Object>(context,
                ApiUrls.sendSmsUrl, params, 0, null, new HttpCallback<Object>() {
            @Override
            public void onResult(int code, String message, Object data) {
                if (code == 0) {
                    ShowMessageUtils.show(context, "验证码发送成功,请注意查收");
                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Passes the raw reply straight to callback; refreshUnreadStatus reads it as a JSON array of
     * key/count objects.
     */
    public static void fetchUserProfile(final Context context, String user_id, StringRequestTask.MenuCallback callback) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("user_id", user_id);
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);
        params.put("login_token", token);
        new StringRequestTask(context,
                ApiUrls.userProfileUrl, params, 0, callback).execute();
    }

    /**
     * Renames the current SDK user on the server and then in the local history. The callback is
     * invoked only after the local update succeeds.
     */
    public static void setUserName(final Context context, final String user_name, final HttpCallback callback) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        final String user_id = Game602SDK.getInstance().getUserID();
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);
        params.put("login_token", token);
        params.put("user_name", user_name);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.setUserNameUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                if (code == 0) {
                    // retry the local update a few times
                    for (int j = 0; j < 3; j++) {
                        if (UserHistoryDao.getInstance(context).updateUserName(user_id, user_name)) {
                            if (callback != null) {
                                callback.onResult(0, "", null);
                            }
                            break;
                        }
                    }

                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Logs in or registers with an SMS code. Depending on the reply it finishes the login or opens
     * the set-password view, so the context must be an AuthActivity when is_reg is "1".
     */
    public static void loginByMobileCode(final Context context, final String mobile, String code) {
        if (System.currentTimeMillis() - lastCodeLoginTime <= 3000) {
            ShowMessageUtils.showInLogCat("请求过于频繁");
            return;
        }
        lastCodeLoginTime = System.currentTimeMillis();

        AccountType account = UserHistoryDao.getInstance(context).getUserByMobile(mobile);
        final String gameId = GameSdkUtils.getGameId(context);
        final String gameName = GameSdkUtils.getCachedAppLabel(context);
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("mobile", mobile);
        params.put("code", code);
        // user_id is sent only when the history holds a user for this mobile.
        if (account.getUserId() != null) {
            params.put("user_id", account.getUserId());
        }
        params.put("gid", gameId);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.mobileCodeLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, final HttpDataMobile data) {
                lastCodeLoginTime = 0;
                if (code == 0) {
                    AccountType accountType = new AccountType(data.getUser_id(), data.getUser_name(),
                            data.getMobile(), data.getLogin_type(), data.getLogin_token());
                    loginToken = data.getLogin_token();
                    // An opt_type of "reg" marks a new account, so it is also counted as a
                    // registration in both trackers.
                    if (data.getOpt_type().equals("reg")) {
                        TrackSDK.getInstance().registerSuccess(data.getUser_id());
                        TouTiaoSdk.getTouTiaoSdk().registerSuccess(data.getUser_id());
                    }

                    // A user already in history is updated and its game row refreshed with the
                    // current time; a new user gets fresh user and game rows.
                    if (UserHistoryDao.getInstance(context).hasUser(data.getUser_id())) {
                        long now = System.currentTimeMillis();
                        UserHistoryDao.getInstance(context).updateUser(accountType);
                        UserHistoryDao.getInstance(context).updateGame(data.getUser_id(), gameId, gameName, now);
                    } else {
                        UserHistoryDao.getInstance(context).insertUser(accountType);
                        GameListEntry entry = new GameListEntry(data.getUser_id(), gameId, gameName);
                        UserHistoryDao.getInstance(context).insertGame(entry);
                    }
                    Game602SDK.getInstance().setUserID(data.getUser_id());
                    Game602SDK.getInstance().setSessionToken(data.getSession_token());
                    //如果需要设置密码
                    if (TextUtils.equals(data.getIs_reg(), "1")) {
                        AuthActivity activity = (AuthActivity) context;
                        activity.loadSetPasswordView(data.getUser_id(), data.getSession_token());
                    } else if (data.getOpt_type().equals("reg")) {
                        onLoginSuccess(context, false);
                    } else {
                        notifyLoginSuccess(context);
                    }
                } else if (code == -101) {

                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();

    }

    /**
     * 提交实名认证信息
     */
    public static void submitRealName(final Context context, String realname, String idcard, Handler handler) {
        ShowMessageUtils.show(context, "call realName");
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("truename", realname);
        params.put("idcard", idcard);
        params.put("login_token", loginToken);
        Message msg = new Message();
        String result = GetPostUrl.post(ApiUrls.submitRealNameUrl, params);
        Log.e(AccountManager.TAG, "real name:" + result);
        try {
            JSONObject jo = new JSONObject(result);
            msg.obj = jo.get("msg");
            if (jo.getInt("errno") == 0) {
                //提交成功
                msg.what = 1;
            } else {
                //验证失败
                msg.what = 2;
            }
        } catch (JSONException e) {
            msg.what = 2;
            msg.obj = "绑定失败,请检查你的身份证的合法性.";
        }
        handler.sendMessage(msg);
    }

    /**
     * On success, callback.onResult receives "success" after the user is recorded and the SDK
     * session is set. Failures only show a toast and never call it, so callers should not wait on
     * it.
     */
    public static void loginByPassword(final Context context, String username, String password, final ResultCallback callback) {
        if (System.currentTimeMillis() - lastAccountLoginTime < 3000) {
            ShowMessageUtils.showInLogCat("请求过于频繁");
            return;
        }
        lastAccountLoginTime = System.currentTimeMillis();
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("user_name", username);
        params.put("password", password);
        final String gameId = GameSdkUtils.getGameId(context);
        GameSdkUtils.getCachedAppLabel(context);
        params.put("gid", gameId);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.usernameLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                lastAccountLoginTime = 0;
                if (code == 0) {
                    long now = System.currentTimeMillis();
                    final String gameId = GameSdkUtils.getGameId(context);
                    final String gameName = GameSdkUtils.getCachedAppLabel(context);
                    loginToken = data.getLogin_token();
                    AccountType accountType = new AccountType(data.getUser_id(), data.getUser_name(),
                            data.getMobile(), data.getLogin_type(), data.getLogin_token());
                    TrackSDK.getInstance().registerSuccess(data.getUser_id());
                    TouTiaoSdk.getTouTiaoSdk().registerSuccess(data.getUser_id());
                    // As in the other logins, the user is updated when it is already in history
                    // and inserted along with a game row when it is not.
                    if (UserHistoryDao.getInstance(context).hasUser(data.getUser_id())) {
                        UserHistoryDao.getInstance(context).updateUser(accountType);
                        UserHistoryDao.getInstance(context).updateGame(data.getUser_id(), gameId, gameName, now);
                    } else {
                        UserHistoryDao.getInstance(context).insertUser(accountType);
                        GameListEntry entry = new GameListEntry(data.getUser_id(), gameId, gameName);
                        UserHistoryDao.getInstance(context).insertGame(entry);
                    }

                    Game602SDK.getInstance().setUserID(data.getUser_id());
                    Game602SDK.getInstance().setSessionToken(data.getSession_token());
                    callback.onResult("success");
                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * change password
     */
    public static void changePassword(final Context context, String oldPassword, String newPassword, final HttpCallback callback) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        final String user_id = Game602SDK.getInstance().getUserID();
        params.put("user_id", user_id);
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);                // 登录token
        params.put("login_token", token);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        ObjectRequestTask<Object> task = new ObjectRequestTask<Object>(context,
                ApiUrls.changePasswordUrl, params, -1, null, new HttpCallback<Object>() {
            @Override
            public void onResult(int code, String message, Object data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onResult(0, "", "");
                    }
                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Brings the local record of loginId in line after a password change. The history keeps no
     * password, only the login token, which the change leaves valid, so only the record's login
     * time moves on.
     */
    public static void updateLocalPassword(Context context, String loginId, String newPassword) {
        String userId = Game602SDK.getInstance().getUserID();
        // The record check uses the SDK's current user id, while only loginId is tested for
        // emptiness.
        if (TextUtils.isEmpty(loginId) || !UserHistoryDao.getInstance(context).hasUser(userId)) {
            throw new IllegalStateException("no local record for " + loginId);
        }
        // Writes the current user id with loginId as the user name and null mobile, type and
        // token.
        UserHistoryDao.getInstance(context).updateUser(new AccountType(userId, loginId, null, null, null));
    }

    /**
     * Sets a password for userId and needs an AuthActivity context on success. With a non-empty
     * sessionToken, success sets the SDK session, runs notifyLoginSuccess and closes the activity;
     * without one, it returns to the username form.
     */
    public static void setPassword(final Context context, final String userId, final String sessionToken,
                                   String password) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("user_id", userId);
        String token = UserHistoryDao
                .getInstance(context).getTicket(userId);                // 登录token
        params.put("login_token", token);
        params.put("password", password);
        ObjectRequestTask<Object> task = new ObjectRequestTask<Object>(context,
                ApiUrls.setPasswordUrl, params, -1, null, new HttpCallback<Object>() {
            @Override
            public void onResult(int code, String message, Object data) {
                if (code == 0) {
                    ShowMessageUtils.show(context, "密码设置成功");
                    if (!TextUtils.isEmpty(sessionToken)) {
                        Game602SDK.getInstance().setUserID(userId);
                        Game602SDK.getInstance().setSessionToken(sessionToken);
                        notifyLoginSuccess(context);
                        ((AuthActivity) context).finish();
                    } else {
                        ((AuthActivity) context).loadUsernameView();
                    }
                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Schedules the play-time tracker once, then answers the login listener and finishes the
     * activity. With no listener, or in archiveMode, nothing is reported and the activity stays
     * open. Unlike notifyLoginSuccess, the login tracking here runs only when both the id and the
     * token are present.
     */
    public static void onLoginSuccess(Context context, boolean fromAuth) {
        //开始统计游戏时长
        if (!heartbeatStarted) {
            PlayTimeTracker tracker = new PlayTimeTracker(Game602Application.getInstance());
            // Initial delay 0 runs the tracker at once, then one minute after each run ends.
            Game602Application.getInstance().getExecutorService()
                    .scheduleWithFixedDelay(tracker, 0, 1, TimeUnit.MINUTES); // 每60s执行一次
            heartbeatStarted = true;
        }
        // 回调登录结果给登录监听
        if (Game602SDK.getInstance().getLoginListener() != null) {
            // archiveMode returns before the callback, so the activity is not finished either.
            if (GameSdkUtils.archiveMode) {
                return;
            }
            // FAIL is reported with a fixed message when either the user id or the session token
            // is empty.
            if (!TextUtils.isEmpty(Game602SDK.getInstance().getUserID()) && !TextUtils.isEmpty(Game602SDK.getInstance().getSessionToken())) {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.SUCCESS, context.getString(GameSdkUtils.getResourceId(context,
                                "string", "login_success")), Game602SDK.getInstance().getSessionToken());
                notifySwitchLogin(context);
                TrackSDK.getInstance().loginSuccessTrack(Game602SDK.getInstance().getUserID());
                TouTiaoSdk.getTouTiaoSdk().loginSuccess(Game602SDK.getInstance().getUserID());
            } else {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.FAIL, "userid 或 SessionToken为空", "");
            }
            ((Activity) context).finish();
        }
    }

    /**
     * 验证手机验证码,成功之后更新mobile
     */
    public static void verifyMobileCode(final Context context, final UserInfo user, String code, final HttpCallback<String> callback) {
        String token = UserHistoryDao
                .getInstance(context).getTicket(user.userId);
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("mobile", user.mobile);
        params.put("user_id", user.userId);
        params.put("login_token", token);
        params.put("code", code);
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.verifyCodeUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                if (code == 0) {
                    UserHistoryDao.getInstance(context).updateMobile(user.userId, user.mobile);
                }
                if (callback != null) {
                    callback.onResult(code, message, "");
                }
            }
        });
        task.execute();
    }

    /**
     * Works like loadMenuIcons but uses the MINE cache keys and ConfigManager's extra items. It
     * returns silently when there is no user id.
     */
    public static void loadGiftMenu(final Activity activity) {
        if (TextUtils.isEmpty(Game602SDK.getInstance().getUserID())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String token = UserHistoryDao.getInstance(activity).getTicket(Game602SDK.getInstance().getUserID());
        params.put("login_token", token);
        String iconsStr = SharedPreferencesUtils.getString(activity, GameSdkUtils.MINE_SER_MENU_ITEMS_KEY);
        if (TextUtils.isEmpty(iconsStr)) {
            params.put("icon_version", "0");
        } else {
            LinkedList<MenuItem> items = GameSdkUtils.decodeMenuItems(iconsStr);
            if (items == null) {
                params.put("icon_version", "0");
            } else {
                ConfigManager.getInstance().setExtraItems(items);
                String version = SharedPreferencesUtils.getString(activity, GameSdkUtils.MINE_ICON_VERSION_KEY);
                params.put("icon_version", version);
            }
        }
        final GiftMenuCallback callback = new GiftMenuCallback(activity);
        StringRequestTask task = new StringRequestTask(activity, ApiUrls.giftMenuUrl, params, 0,
                callback);
        task.execute();
    }

    /**
     * 启动游戏时长统计并把登录结果回调给登录监听
     */
    public static void notifyLoginSuccess(Context context) {
        // start timer task to post play time
        if (!heartbeatStarted) {
            // The same one-time scheduling as in onLoginSuccess, shared through heartbeatStarted.
            PlayTimeTracker tracker = new PlayTimeTracker(Game602Application.getInstance());
            Game602Application.getInstance().getExecutorService()
                    .scheduleWithFixedDelay(tracker, 0, 1, TimeUnit.MINUTES); // 每60s执行一次
            heartbeatStarted = true;
        }
        if (Game602SDK.getInstance().getLoginListener() != null) {
            if (GameSdkUtils.archiveMode) {
                return;
            }

            String userId = Game602SDK.getInstance().getUserID();
            String sessionToken = Game602SDK.getInstance().getSessionToken();
            // The tracking calls run before the id and token check, so they also run on the FAIL
            // path, which onLoginSuccess avoids.
            TrackSDK.getInstance().loginSuccessTrack(Game602SDK.getInstance().getUserID());
            TouTiaoSdk.getTouTiaoSdk().loginSuccess(Game602SDK.getInstance().getUserID());
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionToken)) {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.SUCCESS, context.getString(GameSdkUtils.getResourceId(context, "string", "login_success")),
                                Game602SDK.getInstance().getSessionToken());
                notifySwitchLogin(context);
            } else {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.FAIL, "userid 或 SessionToken为空", "");
            }

            ((Activity) context).finish();
        }
    }

    /**
     * A login that the account centre opened to switch accounts (isMine "yes") also tells the
     * switch listener, with the account logged in to.
     */
    private static void notifySwitchLogin(Context context) {
        //切换账号回调
        if ("yes".equals(((Activity) context).getIntent().getStringExtra("isMine"))
                && Game602SDK.getInstance().getuGameSwtichLoginListener() != null) {
            // The context must be an Activity; its intent decides whether the switch listener, if
            // set, receives the current user id.
            Game602SDK.getInstance().getuGameSwtichLoginListener().callback(UGameState.SUCCESS, "", Game602SDK.getInstance().getUserID());
        }
    }

    /**
     * using in fast-register and get the register username and password
     */
    public static void fetchAccountCredentials(final Context context, final Handler handler) {
        final LoadingDialog loadingDialog = LoadingDialog.create(context);
        loadingDialog.show();
        final HashMap<String, String> map = GameSdkUtils.buildCommonParams(context);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = HttpUtils.doPostRequest(
                        ApiUrls.accountCredentialsUrl, map);
                // Dismissed before the reply is parsed, so the dialog closes whatever the outcome.
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject.getInt("errno");
                        if (errno == 0) {
                            Message message = new Message();
                            JSONObject credential = jsonObject.getJSONObject("data");
                            String user = credential.getString("username");
                            String pass = credential.getString("password");
                            message.what = 0;
                            message.obj = new RegisterResult(user, pass);
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "" + result);
                    }
                }
            }
        }.start();

    }

    /**
     * Sends the same fields and signature as uploadStatistic to the report endpoint. A code 0
     * reply fills the "is_first" preference, so later calls here and in uploadStatistic send
     * is_first "0".
     */
    public static void reportStatistic(final Context context, final Statistic statistic) {
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getString(context, "is_first"))) {
                statistic.setIs_first("1");
            } else {
                statistic.setIs_first("0");
            }
            String sign = JniObject.getStatisticSign(statistic);
            statistic.setSignature(sign);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("is_first", statistic.getIs_first());
            params.put("uid", statistic.getUid());
            params.put("suid", statistic.getSuid());
            params.put("gameid", statistic.getGameid());
            params.put("gameName", statistic.getGameName());
            params.put("deviceId", statistic.getDeviceId()); // device
            params.put("version", statistic.getVersion());
            params.put("package_name", statistic.getPackage_name());
            params.put("mac", statistic.getAndroidMac());
            params.put("imei", statistic.getAndroidIMEI());
            params.put("androidID", statistic.getAndroidId());
            params.put("client_type", statistic.getOs());
            params.put("signature", statistic.getSignature());
            params.put("device_type", Build.MANUFACTURER);
            params.put("device_version", Build.MODEL);
            params.put("os", "android");
            params.put("os_version", Build.VERSION.RELEASE);
            new StringRequestTask(context, ApiUrls.reportStatisticUrl, params, -1, new StringRequestTask.MenuCallback() {
                @Override
                public void onResult(HttpResult<String> httpResult) {
                    if (httpResult.getCode() == 0) {
                        // Stored only on success, so a failed report leaves the next call still
                        // marked as the first.
                        SharedPreferencesUtils.setString(context, "is_first", "1");
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like fetchUserProfile, this passes the raw reply to callback.
     */
    public static void fetchUserBalance(final Context context, String user_id, StringRequestTask.MenuCallback callback) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("user_id", user_id);
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);                // 登录token
        params.put("login_token", token);
        new StringRequestTask(context, ApiUrls.userBalanceUrl, params, 0, callback).execute();
    }

    /**
     * Logs in by mobile and password, rate-limited through lastMobileLoginTime with <= 3000 ms.
     */
    public static void loginByMobilePassword(final Context context, String mobile, String password) {
        if (System.currentTimeMillis() - lastMobileLoginTime <= 3000) {
            ShowMessageUtils.showInLogCat("请求过于频繁");
            return;
        }
        lastMobileLoginTime = System.currentTimeMillis();
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("gid", GameSdkUtils.getGameId(context));
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.mobilePasswordLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                lastMobileLoginTime = 0;
                if (code == 0) {
                    long now = System.currentTimeMillis();
                    String gameId = GameSdkUtils.getGameId(context);
                    String gameName = GameSdkUtils.getCachedAppLabel(context);
                    AccountType accountType = new AccountType(data.getUser_id(), data.getUser_name(),
                            data.getMobile(), data.getLogin_type(), data.getLogin_token());
                    loginToken = data.getLogin_token();
                    if (UserHistoryDao.getInstance(context).hasUser(data.getUser_id())) {
                        UserHistoryDao.getInstance(context).updateUser(accountType);
                        UserHistoryDao.getInstance(context).updateGame(data.getUser_id(), gameId, gameName, now);
                    } else {
                        UserHistoryDao.getInstance(context).insertUser(accountType);
                        GameListEntry entry = new GameListEntry(data.getUser_id(), gameId, gameName);
                        UserHistoryDao.getInstance(context).insertGame(entry);
                    }
                    Game602SDK.getInstance().setUserID(data.getUser_id());
                    Game602SDK.getInstance().setSessionToken(data.getSession_token());
                    notifyLoginSuccess(context);
                } else if (code == 2028) {
                    ShowMessageUtils.show(context, message);
                    if (data != null) {
                        UserHistoryDao.getInstance(context).clearTicket(data.getUser_id()); // 并清空登录信息记录
                    }
                } else if (code != -101) {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();

    }

    /**
     * Posts to the same set-password endpoint as setPassword, but for the current SDK user, and
     * reports to callback instead of finishing a login.
     */
    public static void setUserPassword(final Context context, String password, final HttpCallback callback) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        final String user_id = Game602SDK.getInstance().getUserID();
        params.put("user_id", user_id);
        String token = UserHistoryDao
                .getInstance(context).getTicket(user_id);                // 登录token
        params.put("login_token", token);
        params.put("password", password);
        ObjectRequestTask<Object> task = new ObjectRequestTask<Object>(context,
                ApiUrls.setPasswordUrl, params, -1, null, new HttpCallback<Object>() {
            @Override
            public void onResult(int code, String message, Object data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onResult(0, "", "");
                    }
                } else {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Works like notifyLoginSuccess but reports the password_write_success string and does not
     * call notifySwitchLogin.
     */
    public static void onPasswordSet(Context context) {
        // start timer task to post play time
        if (!heartbeatStarted) {
            PlayTimeTracker tracker = new PlayTimeTracker(Game602Application.getInstance());
            Game602Application.getInstance().getExecutorService()
                    .scheduleWithFixedDelay(tracker, 0, 1, TimeUnit.MINUTES); // 每60s执行一次
            heartbeatStarted = true;
        }
        // 回调登录结果给登录监听
        if (Game602SDK.getInstance().getLoginListener() != null) {
            if (GameSdkUtils.archiveMode) {
                return;
            }
            String userId = Game602SDK.getInstance().getUserID();
            String sessionToken = Game602SDK.getInstance().getSessionToken();
            TrackSDK.getInstance().loginSuccessTrack(Game602SDK.getInstance().getUserID());
            TouTiaoSdk.getTouTiaoSdk().loginSuccess(Game602SDK.getInstance().getUserID());
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionToken)) {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.SUCCESS, context.getString(GameSdkUtils.getResourceId(context,
                                "string", "password_write_success")), Game602SDK.getInstance().getSessionToken());
            } else {
                Game602SDK.getInstance().getLoginListener()
                        .callback(UGameState.FAIL, "userid 或 SessionToken为空", "");
            }

            ((Activity) context).finish();
        }
    }

    /**
     * Posts to the same endpoint as loginByMobilePassword, with no 3 s check of its own, although
     * its callback resets lastMobileLoginTime. Success ends through onPasswordSet.
     */
    public static void registerByMobile(final Context context, String mobile, String password) {
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("gid", GameSdkUtils.getGameId(context));
        ObjectRequestTask<HttpDataMobile> task = new ObjectRequestTask<HttpDataMobile>(context,
                ApiUrls.mobilePasswordLoginUrl, params, -1, HttpDataMobile.class, new HttpCallback<HttpDataMobile>() {
            @Override
            public void onResult(int code, String message, HttpDataMobile data) {
                lastMobileLoginTime = 0;
                if (code == 0) {
                    long now = System.currentTimeMillis();
                    String gameId = GameSdkUtils.getGameId(context);
                    String gameName = GameSdkUtils.getCachedAppLabel(context);
                    AccountType accountType = new AccountType(data.getUser_id(), data.getUser_name(),
                            data.getMobile(), data.getLogin_type(), data.getLogin_token());
                    loginToken = data.getLogin_token();
                    if (UserHistoryDao.getInstance(context).hasUser(data.getUser_id())) {
                        UserHistoryDao.getInstance(context).updateUser(accountType);
                        UserHistoryDao.getInstance(context).updateGame(data.getUser_id(), gameId, gameName, now);
                    } else {
                        UserHistoryDao.getInstance(context).insertUser(accountType);
                        GameListEntry entry = new GameListEntry(data.getUser_id(), gameId, gameName);
                        UserHistoryDao.getInstance(context).insertGame(entry);
                    }
                    Game602SDK.getInstance().setUserID(data.getUser_id());
                    Game602SDK.getInstance().setSessionToken(data.getSession_token());
                    onPasswordSet(context);
                } else if (code == 2028) {
                    ShowMessageUtils.show(context, message);
                    if (data != null) {
                        UserHistoryDao.getInstance(context).clearTicket(data.getUser_id()); // 并清空登录信息记录
                    }
                } else if (code != -101) {
                    ShowMessageUtils.show(context, message);
                }
            }
        });
        task.execute();
    }

    /**
     * Reads key/count pairs from the profile reply into the matching cached menu items and raises
     * the float view's unread flag when needed.
     */
    public static void refreshUnreadStatus(final Context context) {
        fetchUserProfile(context, Game602SDK.getInstance().getUserID(), new StringRequestTask.MenuCallback() {
            @Override
            public void onResult(HttpResult<String> httpResult) {
                Log.e(AccountManager.class.getSimpleName(), httpResult.getData());
                if (httpResult.getCode() == 0) {
                    try {
                        if (!TextUtils.isEmpty(httpResult.getData())) {
                            JSONArray jsonArray = JsonTool.parseJSONArray(httpResult.getData());
                            // update item data
                            LinkedList<MenuItem> itemLinkedList = ConfigManager.getInstance().getItems();
                            boolean hasUnread = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject one = jsonArray.getJSONObject(i);
                                String key = one.getString("key");
                                int count = one.getInt("count");
                                for (MenuItem menuItemEntity : itemLinkedList) {
                                    if (TextUtils.equals(menuItemEntity.getKey(), key)) {
                                        menuItemEntity.setUnreadCount(count);
                                        // Rules for the flag: "libao" counts only while the
                                        // "gifts_first" preference is not 1, and "xiaoxi" never
                                        // counts. For example,
                                        // [{key:"xiaoxi",count:3},{key:"libao",count:1}] sets the
                                        // flag only while "gifts_first" is unset.
                                        if (count > 0 && TextUtils.equals(key, "libao") && SharedPreferencesUtils.getInt(context, "gifts_first") != 1) {
                                            hasUnread = true;
                                        } else if (count > 0 && !TextUtils.equals(key, "libao") && !TextUtils.equals(key, "xiaoxi")) {
                                            hasUnread = true;
                                        }
                                    }
                                }
                            }
                            // The flag is only ever set to true here; clearing it is left to the
                            // float view.
                            if (hasUnread && Game602SDK.getInstance().getFloatView() != null) {
                                Game602SDK.getInstance().getFloatView().setHasUnread(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the total play time with the current user's ticket and reads no reply, so a failure
     * goes unnoticed here.
     */
    public static void reportPlayTime(Context context, String playTime, String time_timestamp) {
        String user_id = Game602SDK.getInstance().getUserID();
        String token = UserHistoryDao.getInstance(context).getTicket(user_id);
        HashMap<String, String> params = GameSdkUtils.buildCommonParams(context);// 定义要上传的参数
        params.put("total_time", playTime); // 游戏时长
        params.put("last_client_time", time_timestamp);
        params.put("login_token", token);
        HttpUtils.doPostRequest(ApiUrls.reportPlayTimeUrl, params);
    }

    /**
     * Without a network connection nothing is requested. Each key/value in the reply overwrites
     * its cache entry, and keys missing from the reply stay cached.
     */
    public static void loadSettings(final Context context) {
        if (HttpUtils.isNetworkConnected(context)) {
            StringRequestTask stringRequestTask = new StringRequestTask(context, ApiUrls.gameSettingsListUrl, null, -1, new StringRequestTask.MenuCallback() {
                @Override
                public void onResult(HttpResult<String> httpResult) {
                    if (httpResult.getCode() == 0) {
                        if (!TextUtils.isEmpty(httpResult.getData())) {
                            try {
                                HashMap<String, String> cache = ConfigManager.getInstance().getCache();
                                JSONArray jsonArray = JsonTool.parseJSONArray(httpResult.getData());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject one = jsonArray.getJSONObject(i);
                                    cache.put(one.getString("key"), one.getString("value"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            stringRequestTask.execute();
        }
    }

    /**
     * Stores the reply's key and value in ConfigManager's shared pair and prefetches the image at
     * the key's URL.
     */
    public static void loadLoadingImage(final Context context) {
        if (HttpUtils.isNetworkConnected(context)) {
            StringRequestTask stringRequestTask = new StringRequestTask(context, ApiUrls.loadingImageUrl, null, -1, new StringRequestTask.MenuCallback() {
                @Override
                public void onResult(HttpResult<String> httpResult) {
                    if (httpResult.getCode() == 0) {
                        if (!TextUtils.isEmpty(httpResult.getData())) {
                            try {
                                Pair<String, String> info = ConfigManager.getInstance().getPair();
                                JSONObject jsonObject = JsonTool.parse(httpResult.getData());
                                info.setKey(jsonObject.getString("key"));
                                info.setValue(jsonObject.getString("value"));
                                // Disk caching only, with the uuuo_menu_loading drawable as
                                // placeholder while loading, for an empty URI and on failure.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                                        .showImageForEmptyUri(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                                        .showImageOnFail(GameSdkUtils.getResourceId(context, "drawable", "uuuo_menu_loading"))
                                        .cacheInMemory(false)
                                        .cacheOnDisk(true)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                                        .build();
                                // With a null listener, this only warms ImageLoader's disk cache
                                // for later displays of the same URL.
                                ImageLoader.getInstance().loadImage(info.getKey(), options, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            stringRequestTask.execute();
        }
    }
}
