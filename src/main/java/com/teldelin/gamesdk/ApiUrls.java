/*
 * Holds every SDK endpoint as a static string built from baseUrl, and fills page-URL placeholders
 * with query pairs. The static block calls initUrls once, when the class loads. Each endpoint is
 * concatenated at that moment, so a later change to baseUrl takes effect only after initUrls is
 * called again. buildUrl takes the current user's ticket from UserHistoryDao, the game id and
 * device id from GameSdkUtils, and the SDK version from Game602SDK.
 */
package com.teldelin.gamesdk;

import android.content.Context;
import android.net.Uri;

import com.teldelin.gamesdk.channel.UserHistoryDao;

public class ApiUrls {
    /** A web page navigates to a URL containing this marker to close itself. */
    public static final String CLOSE_FLAG = "uuuo_close";

    public static String baseUrl = "http://sdk.example/";
    public static String statisticUrl, reportStatisticUrl, menuIconUrl, giftMenuUrl, guestLoginUrl;
    public static String checkRealNameUrl, submitRealNameUrl, tokenLoginUrl, loginInfoUrl, sendSmsUrl;
    public static String userProfileUrl, setUserNameUrl, mobileCodeLoginUrl, usernameLoginUrl;
    public static String changePasswordUrl, setPasswordUrl, verifyCodeUrl, accountCredentialsUrl;
    public static String userBalanceUrl, mobilePasswordLoginUrl, reportPlayTimeUrl, gameSettingsListUrl;
    public static String loadingImageUrl, forgetPasswordUrl, payUrl;

    static {
        initUrls();
    }

    public static void initUrls() {
        statisticUrl = baseUrl + "api/statistic/install";
        reportStatisticUrl = baseUrl + "api/statistic/report";
        menuIconUrl = baseUrl + "api/menu/icons";
        giftMenuUrl = baseUrl + "api/menu/mine";
        guestLoginUrl = baseUrl + "api/user/tryGame";
        checkRealNameUrl = baseUrl + "api/user/checkRealName";
        submitRealNameUrl = baseUrl + "api/user/realName";
        tokenLoginUrl = baseUrl + "api/user/tokenLogin";
        loginInfoUrl = baseUrl + "api/user/loginInfo";
        sendSmsUrl = baseUrl + "api/sms/send";
        userProfileUrl = baseUrl + "api/user/profile";
        setUserNameUrl = baseUrl + "api/user/setUserName";
        mobileCodeLoginUrl = baseUrl + "api/user/codeLogin";
        usernameLoginUrl = baseUrl + "api/user/accountLogin";
        changePasswordUrl = baseUrl + "api/user/changePassword";
        setPasswordUrl = baseUrl + "api/user/setPassword";
        verifyCodeUrl = baseUrl + "api/user/bindMobile";
        accountCredentialsUrl = baseUrl + "api/user/suggestAccount";
        userBalanceUrl = baseUrl + "api/user/balance";
        mobilePasswordLoginUrl = baseUrl + "api/user/passwordLogin";
        reportPlayTimeUrl = baseUrl + "api/user/playTime";
        gameSettingsListUrl = baseUrl + "api/game/settings";
        loadingImageUrl = baseUrl + "api/game/loadingImage";
        // These last two paths are not under api/; payUrl is the page PayActivity loads into its
        // WebView.
        forgetPasswordUrl = baseUrl + "page/forgetPassword";
        payUrl = baseUrl + "pay/index";
    }

    /** Placeholders become query pairs, e.g. {LOGIN_TOKEN} -> "login_token=<ticket>", {GAME_ID} -> "game_id=<id>". */
    public static String buildUrl(Context ctx, String url) {
        if (url == null) {
            return "";
        }
        // Each placeholder that is present is replaced at every occurrence, and absent ones cost
        // no lookup. For example, "x?{GAME_ID}&{VERSION}" with game id 7 and version 2.0 becomes
        // "x?game_id=7&version=2.0".
        if (url.contains("{LOGIN_TOKEN}")) {
            // The ticket is looked up for the user id currently held by Game602SDK; a null ticket
            // still yields "login_token=" with an empty value.
            String ticket = UserHistoryDao.getInstance(ctx).getTicket(Game602SDK.getInstance().getUserID());
            url = url.replace("{LOGIN_TOKEN}", pair("login_token", ticket));
        }
        if (url.contains("{GAME_ID}")) {
            url = url.replace("{GAME_ID}", pair("game_id", GameSdkUtils.getGameId(ctx)));
        }
        if (url.contains("{VERSION}")) {
            url = url.replace("{VERSION}", pair("version", Game602SDK.getInstance().getSDKVersion()));
        }
        if (url.contains("{DEVICE_NUMBER}")) {
            url = url.replace("{DEVICE_NUMBER}", pair("device_number", GameSdkUtils.getDeviceId(ctx)));
        }
        return url;
    }

    private static String pair(String key, String value) {
        // Only the value is encoded, so reserved characters in it cannot split the query. A null
        // value becomes empty rather than the text "null".
        return key + "=" + (value == null ? "" : Uri.encode(value));
    }
}
