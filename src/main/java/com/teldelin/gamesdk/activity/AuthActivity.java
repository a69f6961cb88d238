/*
 * Runs the SDK's sign-in screen. Once storage permission is granted, it picks a layout and binds
 * that layout's buttons to AccountManager calls for guest, password, SMS-code and automatic login.
 * All views share this one activity window through setContentView, and the view methods call each
 * other: the fast-login view falls back to the username view, the register view links to the
 * username and phone views, and phone binding leads to the set-password view. Each swap rebuilds
 * the view's listeners from scratch. Fields keep the typed phone and code, the fetched credentials
 * and the SMS countdown across swaps, and the static GameSdkUtils.autoLoginCancelled flag is
 * shared with the delayed auto-login runnable.
 */
package com.teldelin.gamesdk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldelin.gamesdk.ApiUrls;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.account.AccountType;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.entity.http.HttpCallback;
import com.teldelin.gamesdk.entity.http.HttpDataMobile;
import com.teldelin.gamesdk.entity.http.RegisterResult;
import com.teldelin.gamesdk.open.UGameState;
import com.teldelin.gamesdk.timer.ResultCallback;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;
import com.teldelin.gamesdk.view.BindDialog;
import com.teldelin.gamesdk.view.DialogCallback;
import com.teldelin.gamesdk.view.EditableSpinner;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The context and activity references and performCodeWithPermission are not declared here and are
 * inherited from BaseActivity.
 */
public class AuthActivity extends BaseActivity {
    private static final String TAG = AuthActivity.class.getSimpleName();
    /**
     * When saved users exist, checkLoginState uses this to choose between the fast-login view and
     * the username view. onCreate sets it from the FAST_LOGIN extra, and an isMine extra of "yes"
     * forces it to false.
     */
    private boolean fastLogin = true;


    /**
     * Both this and delayedLogin are assigned only in startAutoLogin. They are kept as fields so
     * the change_username button and swtichLogin can remove the pending runnable later.
     */
    Handler delayHandler;
    Runnable delayedLogin;
    public static AuthActivity instance;
    
    /**
     * Credentials shown on the register view. Once both are non-empty, reloading that view reuses
     * them instead of fetching a new pair.
     */
    private String savedAccount = "";
    private String savedPassword = "";

    private Button getCodeButton;
    /**
     * Ticks the resend countdown once a second. Each message decrements countdown and relabels
     * getCodeButton. While time remains it posts the next tick; at zero it re-enables the button.
     * Example: a click shows 60, the first tick a second later shows 59, and the sixtieth tick
     * reaches 0 and ends the chain.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown = countdown - 1;
            if (countdown <= 0) { //倒计时完毕
                getCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                getCodeButton.setEnabled(true);
                // Resetting to 60 marks the timer idle, and showTelephoneLoginView treats any
                // other value as a countdown still running.
                countdown = 60;
            } else {
                getCodeButton.setText("\u91cd\u53d1(" + countdown + "s)");
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    /**
     * Seconds left before a new code may be requested, where 60 means idle. It lives on the
     * activity rather than the view, so ticks keep running and the value survives leaving and
     * re-entering the phone view.
     */
    private int countdown = 60;
    /**
     * The phone and code typed in the phone view. They are saved when leaving that view, and the
     * phone is also saved when a code is requested, so both are restored when the view is built
     * again.
     */
    private String savedPhone = "";
    private String savedAuthCode = "";

    private void requestStoragePermission() {
        // Nothing is shown until storage read and write permission is settled. Denial reports FAIL
        // to the login listener and closes the activity; a grant prepares the database directory
        // and continues to checkLoginState.
        performCodeWithPermission(getString(GameSdkUtils.getResourceId(context, "string", "request_perm")), new PermissionCallback() {
            @Override
            public void onDenied() {
                Game602SDK.getInstance().getLoginListener().callback(
                        UGameState.FAIL, getString(GameSdkUtils.getResourceId(context, "string", "reject_perm")), "");
                activity.finish();
            }

            @Override
            public void onGranted() {
                File dbDir = new File(GameSdkUtils.dbDir);
                if (!dbDir.exists()) {
                    // Creates the directory, including any missing parents, before checkLoginState
                    // reads the user history through UserHistoryDao. The result of mkdirs is not
                    // checked.
                    dbDir.mkdirs();
                }
                checkLoginState();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Schedules a login of the given user 2000 ms later, on a Handler bound to the calling
     * thread's looper. This gives the user a two-second window to switch accounts.
     */
    private void startAutoLogin(final UserInfo user) {
        delayedLogin = new Runnable() {
            @Override
            public void run() {
                // The delayed auto-login runs only while autoLoginCancelled is false. Setting the flag
                // to true during the 2 second wait, as the change-account button and swtichLogin
                // do, stops it even if the callback was already queued.
                if (!GameSdkUtils.autoLoginCancelled) {
                    // Network is checked when the timer fires, not when it is scheduled. With no
                    // connection, the user gets the username view and a network hint instead of a
                    // failed request.
                    if (HttpUtils.isNetworkConnected(context)) {
                        AccountManager.autoLogin(context, user);
                    } else {
                        loadUsernameView();
                        ShowMessageUtils.show(context, GameSdkUtils.getResourceId(context, "string", "check_net"));
                    }
                }
            }
        };
        // A new Handler is created on each call and replaces the field, so only the latest
        // runnable can later be removed through delayHandler.
        delayHandler = new Handler();
        delayHandler.postDelayed(delayedLogin, 2000);

    }

    /**
     * Logs in a user picked from history. If the password equals the fixed marker string, the
     * stored user goes through autoLogin and no password is sent. Otherwise a guest gets a hint, a
     * MOBILE user logs in with the mobile number, and an ACCOUNT user logs in with the user name;
     * both use loginByMobilePassword. Any other account type does nothing.
     */
    private void loginUser(UserInfo userHistory, String inputPassword) {
        if (TextUtils.equals(userHistory.accountType, AccountType.TEMP)) {
//            游客登录
            if (TextUtils.equals(inputPassword, "~~*$$*~~")) {
                AccountManager.autoLogin(context, userHistory);
            } else {
                ShowMessageUtils.show(context, GameSdkUtils.getResourceId(context, "string", "temp_user_hint"));
            }
        } else {
            if (TextUtils.equals(inputPassword, "~~*$$*~~")) {
                AccountManager.autoLogin(context, userHistory);
            } else {
                if (TextUtils.equals(userHistory.accountType, AccountType.MOBILE)) {
                    AccountManager.loginByMobilePassword(context, userHistory.mobile, inputPassword);
                } else if (TextUtils.equals(userHistory.accountType, AccountType.ACCOUNT)) {
                    AccountManager.loginByMobilePassword(context, userHistory.userName, inputPassword);
                }

            }


        }
    }

    /**
     * 加载快速登录UI视图
     */
    private void checkLoginState() {
        // addUserNameColumn is called on every check, before countUsers, so it always runs ahead
        // of the count query.
        UserHistoryDao.getInstance(context).addUserNameColumn();
        // With no saved users the register view is shown. With at least one, fastLogin decides
        // between the fast-login view and the username view.
        if (UserHistoryDao.getInstance(context).countUsers() > 0) {
            if (fastLogin) {
                showFastLoginView();
            } else {
                loadUsernameView();
            }
        } else {
            loadRegisterAccount();
        }
    }

    /**
     * Shows a bottom popup over a window dimmed to alpha 0.2. The dismiss override restores alpha
     * 1 whichever way the popup closes, so both buttons only need to call dismiss. The btn_temp
     * button also reports login success.
     */
    private void showBindPopup(final UserInfo user) {
        View popupView = LayoutInflater.from(context).inflate(GameSdkUtils.getResourceId(context, "layout", "uuuo_view_bind_pop"), null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                super.dismiss();
                GameSdkUtils.setWindowAlpha(activity, 1f);

            }
        };
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        View parent = new View(context);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        GameSdkUtils.setWindowAlpha(activity, 0.2f);

        popupView.findViewById(GameSdkUtils.getResourceId(context, "id", "btn_temp")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AccountManager.notifyLoginSuccess(context);
            }
        });
        popupView.findViewById(GameSdkUtils.getResourceId(context, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Shows the last logged-in user under a progress label and starts the delayed auto-login. A
     * missing user or an empty ticket leaves nothing to log in with, so the username view is shown
     * instead and no timer is scheduled.
     */
    private void showFastLoginView() {
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_login_back"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View root = findViewById(GameSdkUtils.getResourceId(context, "id", "contentPanel"));

        UserInfo lastUser = UserHistoryDao.getInstance(context).getLastLoginUser();
        Log.e(TAG, String.valueOf(lastUser));
        if (lastUser == null || TextUtils.isEmpty(lastUser.ticket)) {
            loadUsernameView();
        } else {
//            是否是游客
            if (TextUtils.equals(lastUser.accountType, AccountType.TEMP)) {
                TextView view = findViewById(GameSdkUtils.getResourceId(context, "id", "username"));
                view.setText("\u6b63\u5728\u767b\u5f55" + "  " + lastUser.userId);
                root.setVisibility(View.VISIBLE);
                startAutoLogin(lastUser);
            } else {
                // For a non-guest, inputText is the mobile number for MOBILE accounts and the user
                // name for any other type. The label for a MOBILE account prefers the user name.
                // Example: mobile set and user name empty shows the mobile; both set shows the
                // user name; no mobile shows the user name.
                String inputText = lastUser.accountType.equals(AccountType.MOBILE) ? lastUser.mobile : lastUser.userName;
                String displayText = lastUser.accountType.equals(AccountType.MOBILE) ?
                        (!TextUtils.isEmpty(lastUser.mobile) ? (TextUtils.isEmpty(lastUser.userName) ? lastUser.mobile : lastUser.userName) : lastUser.userName)
                        : inputText;
                TextView view = findViewById(GameSdkUtils.getResourceId(context, "id", "username"));
                view.setText("\u6b63\u5728\u767b\u5f55" + "  " + displayText);
                root.setVisibility(View.VISIBLE);
                startAutoLogin(lastUser);
            }


            findViewById(GameSdkUtils.getResourceId(context, "id", "change_username")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through both the flag and removeCallbacks before swapping views,
                    // because swapping the layout alone would leave the timer pending.
                    GameSdkUtils.autoLoginCancelled = true;
                    delayHandler.removeCallbacks(delayedLogin);
                    loadUsernameView();
                }
            });

        }
    }


    /**
     * SMS-code login screen. It restores the saved phone and code and resumes a running countdown.
     * Guest play is offered only when no user history exists. The username and register links save
     * the typed phone and code before leaving.
     */
    private void showTelephoneLoginView() {
        activity.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_telephone_login"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText phoneInput = findViewById(GameSdkUtils.getResourceId(context, "id", "telephone"));
        final EditText codeInput = findViewById(GameSdkUtils.getResourceId(context, "id", "auth_code"));
        getCodeButton = findViewById(GameSdkUtils.getResourceId(context, "id", "get_auth_code"));
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
        }
        if (!TextUtils.isEmpty(savedAuthCode)) {
            codeInput.setText(savedAuthCode);
        }
        if (countdown != 60) {
            // Clears any tick still queued from an earlier visit so only one chain runs. The old
            // chain writes through the reassigned getCodeButton field too, so two chains would
            // take two seconds off every second. The new button from this layout is then
            // relabelled and disabled.
            countdownHandler.removeCallbacksAndMessages(null);
            getCodeButton.setText("\u91cd\u53d1(" + countdown + "s)");
            getCodeButton.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
        TextView tryTextView = findViewById(GameSdkUtils.getResourceId(context, "id", "txt_try_game"));
        // Guest play is hidden as soon as any user is saved, and shown only on a device with no
        // login history.
        if (UserHistoryDao.getInstance(context).countUsers() > 0) {
            tryTextView.setVisibility(View.GONE);
        } else {
            tryTextView.setVisibility(View.VISIBLE);
        }
        tryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.loginAsGuest(context);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                // Only a non-empty phone that passes isValidPhone sends a code and starts the
                // countdown. Any other input shows a format toast and changes nothing.
                if (!TextUtils.isEmpty(phone) && GameSdkUtils.isValidPhone(phone)) {
                    savedPhone = phone;
                    AccountManager.sendSmsCode(context, phone);
                    // Shows the full count immediately; the first tick a second later shows one
                    // less. The button stays disabled until the chain reaches zero, so a second
                    // chain cannot be started from here.
                    getCodeButton.setText("\u91cd\u53d1(" + countdown + "s)");
                    getCodeButton.setEnabled(false);
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    ShowMessageUtils.show(context, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e!");
                }

            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "login_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkUtils.autoLoginCancelled = false;
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                if (!TextUtils.isEmpty(phone) && GameSdkUtils.isValidPhone(phone)) {
                    // Only codes of exactly 4 or 6 characters are sent. For example, a 5-character
                    // code shows the error toast without a request. The characters themselves are
                    // not checked here.
                    if (!TextUtils.isEmpty(code) && (code.length() == 6 || code.length() == 4)) {
                        AccountManager.loginByMobileCode(context, phoneInput.getText().toString(), codeInput.getText().toString());
                    } else {
                        ShowMessageUtils.show(context, "\u9a8c\u8bc1\u7801\u9519\u8bef!");
                    }

                } else {
                    ShowMessageUtils.show(context, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e!");
                }

            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the typed values so that returning to this view through
                // showTelephoneLoginView restores them.
                savedAuthCode = codeInput.getText().toString();
                savedPhone = phoneInput.getText().toString();
                loadUsernameView();
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "regBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedAuthCode = codeInput.getText().toString();
                savedPhone = phoneInput.getText().toString();

                loadRegisterAccount();
            }
        });
    }

    /**
     * Reuses the phone-login layout to bind a phone number to an existing user. It relabels the
     * title, the login button and other_login, and hides guest play. The countdown here comes from
     * GameSdkUtils.startSmsCountdown on this view's own button, not from countdownHandler and the
     * countdown field.
     */
    public void loadBindMobileView(final UserInfo user) {
        activity.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_telephone_login"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(GameSdkUtils.getResourceId(context, "id", "telephone_login_title"))).setText("\u624b\u673a\u53f7\u7ed1\u5b9a");
        ((Button) findViewById(GameSdkUtils.getResourceId(context, "id", "login_game"))).setText("\u4e0b\u4e00\u6b65");
        final EditText phoneInput = findViewById(GameSdkUtils.getResourceId(context, "id", "telephone"));
        final EditText codeInput = findViewById(GameSdkUtils.getResourceId(context, "id", "auth_code"));

        final Button codeButton = findViewById(GameSdkUtils.getResourceId(context, "id", "get_auth_code"));

        TextView tryTextView = findViewById(GameSdkUtils.getResourceId(context, "id", "txt_try_game"));
        tryTextView.setVisibility(View.GONE);

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (!TextUtils.isEmpty(phone) && GameSdkUtils.isValidPhone(phone)) {
                    // The countdown starts before the code request is made, so the button is
                    // locked even while the request is still pending.
                    GameSdkUtils.startSmsCountdown(codeButton);
                    AccountManager.sendSmsCode(context, phone);
                } else {
                    ShowMessageUtils.show(context, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e!");
                }

            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "login_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkUtils.autoLoginCancelled = false;
                final String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                if (!TextUtils.isEmpty(phone) && GameSdkUtils.isValidPhone(phone)) {
                    if (!TextUtils.isEmpty(code) && (code.length() == 6 || code.length() == 4)) {
                        // The phone number is written into the caller's UserInfo before
                        // verification, so that object keeps the new mobile whatever the result.
                        user.mobile = phone;
                        AccountManager.verifyMobileCode(context, user, code, new HttpCallback<String>() {
                            @Override
                            public void onResult(int state, String msg, String data) {
                                // State 0 leads to the set-password view for this user id, using
                                // the SDK's current session token. State 2029 opens the bind
                                // popup, and any other state shows the message returned by the
                                // server.
                                if (state == 0) {
                                    loadSetPasswordView(user.userId, Game602SDK.getInstance().getSessionToken());
                                } else if (state == 2029) {
                                    showBindPopup(user);
                                } else {
                                    ShowMessageUtils.show(context, msg);
                                }

                            }
                        });
                    } else {
                        ShowMessageUtils.show(context, "\u9a8c\u8bc1\u7801\u9519\u8bef!");
                    }

                } else {
                    ShowMessageUtils.show(context, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e!");
                }

            }
        });
        ((TextView) findViewById(GameSdkUtils.getResourceId(context, "id", "other_login"))).setText("\u6682\u4e0d\u7ed1\u5b9a\uff0c\u7ee7\u7eed\u6e38\u620f");
        // Choosing not to bind reports login success straight away, without changing the user.
        findViewById(GameSdkUtils.getResourceId(context, "id", "other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AccountManager.notifyLoginSuccess(context);
            }
        });
    }


    /**
     * Shows the newly registered account and password. The button passes the whole decor view to
     * GameSdkUtils.captureView and then finishes with onLoginSuccess(false).
     */
    public void loadFastRegSuccess(RegisterResult result) {
        Log.e(AuthActivity.class.getSimpleName(), result.toString());
        activity.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_fast_register_success"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final TextView account = findViewById(GameSdkUtils.getResourceId(context, "id", "tvAccount"));
        final TextView password = findViewById(GameSdkUtils.getResourceId(context, "id", "tvPassword"));
        account.setText("\u8d26\u53f7\uff1a" + result.getAccount());
        password.setText("\u5bc6\u7801\uff1a" + result.getPassword());
        Button regBtn = findViewById(GameSdkUtils.getResourceId(context, "id", "register"));
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkUtils.captureView(context, getWindow().getDecorView());
                AccountManager.onLoginSuccess(context, false);
            }
        });

    }

    /**
     * Account registration view. If either saved value is empty, credentials are fetched into
     * registerHandler; otherwise the saved pair is filled in. The image button fetches a fresh
     * pair. Registering validates locally and then calls loginByPassword, whose callback opens the
     * success view.
     */
    public void loadRegisterAccount() {
        activity.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_register_account"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText accountInput = findViewById(GameSdkUtils.getResourceId(context, "id", "account"));
        final EditText passwordInput = findViewById(GameSdkUtils.getResourceId(context, "id", "password"));
        Button registerButton = findViewById(GameSdkUtils.getResourceId(context, "id", "register"));
        ImageView fastRegImage = findViewById(GameSdkUtils.getResourceId(context, "id", "image_fast_reg"));
        // A new handler is made for each view load, so it fills this load's input fields. Only
        // what == 0 is handled, with obj cast to RegisterResult. It also copies the pair into the
        // saved fields for later reloads.
        final Handler registerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    RegisterResult result = (RegisterResult) msg.obj;
                    accountInput.setText(result.getAccount());
                    passwordInput.setText(result.getPassword());
                    savedAccount = result.getAccount();
                    savedPassword = result.getPassword();
                }
            }
        };
        if (TextUtils.isEmpty(savedAccount) || TextUtils.isEmpty(savedPassword)) {
            AccountManager.fetchAccountCredentials(context, registerHandler);
        } else {
            accountInput.setText(savedAccount);
            passwordInput.setText(savedPassword);
        }

        fastRegImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.fetchAccountCredentials(context, registerHandler);
            }
        });
        final ImageView passOpen = findViewById(GameSdkUtils.getResourceId(context, "id", "passOpen"));
        final ImageView passClose = findViewById(GameSdkUtils.getResourceId(context, "id", "passClose"));
        // Shows the password text and swaps the icon to passClose. Only the transformation method
        // changes, not the input type.
        passOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passClose.setVisibility(View.VISIBLE);
                passOpen.setVisibility(View.GONE);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        // Masks the password again and restores the passOpen icon.
        passClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passClose.setVisibility(View.GONE);
                passOpen.setVisibility(View.VISIBLE);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // The account and the password must each be 6 to 16 characters, inclusive. For
                // example, 5 or 17 characters are rejected and 6 or 16 pass. Apart from length,
                // only the all-digits account check below applies.
                if (!TextUtils.isEmpty(account) && account.length() <= 16 && account.length() >= 6) {
                    if (!TextUtils.isEmpty(password) && password.length() <= 16 && password.length() >= 6) {
                        // matches() tests the whole string, so an account such as 123456 is
                        // rejected while a12345 passes. An empty account cannot reach this point
                        // because of the length check.
                        Pattern pattern = Pattern.compile("[0-9]*");
                        if (pattern.matcher(account).matches()) {
                            ShowMessageUtils.show(context, "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7eaf\u6570\u5b57");
                            return;
                        }
                        // The success callback builds the success view from the values typed
                        // locally, not from the server's reply.
                        AccountManager.loginByPassword(AuthActivity.this, account, password, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                loadFastRegSuccess(new RegisterResult(account, password));
                            }
                        });
                    } else {
                        ShowMessageUtils.show(context, "\u5bc6\u7801\u5e94\u4e3a6-16\u4f4d\u7684\u5b57\u6bcd\u6570\u5b57\u7b26\u53f7");
                    }
                } else {
                    ShowMessageUtils.show(context, "\u8d26\u53f7\u5e94\u4e3a6-16\u4f4d\u7684\u5b57\u6bcd\u548c\u6570\u5b57");
                }

            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "btn_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUsernameView();
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "btn_phone_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelephoneLoginView();
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "btn_account_reg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 加载设置密码视图
     */
    public void loadSetPasswordView(final String uid, final String sessionToken) {
        // Sends a password for uid with the given sessionToken. It requires at least 6 characters
        // and has no upper limit; for example, 12345 is rejected and a 30-character password is
        // sent.
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_setting_password"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText passwordInput = findViewById(GameSdkUtils.getResourceId(context, "id", "password"));
        // Starts hidden. The eye toggle compares against the exact visible-password value, so any
        // other input type counts as hidden.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        findViewById(GameSdkUtils.getResourceId(context, "id", "lin_set_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    ShowMessageUtils.show(context, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (passwordInput.getText().toString().length() < 6) {
                    ShowMessageUtils.show(context, "\u5bc6\u7801\u4e0d\u80fd\u4f4e\u4e8e6\u4f4d\uff01");
                } else {
                    AccountManager.setPassword(context, uid, sessionToken, passwordInput.getText().toString());
                }
            }
        });
        final ImageView imageView = findViewById(GameSdkUtils.getResourceId(context, "id", "show_password"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {

                //当前为显示状态，改为隐藏状态
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //修改图标
                    imageView.setImageResource(GameSdkUtils.getResourceId(context, "drawable", "uuuo_eye_normal"));
                } else {  //当前为隐藏状态，改为显示状态
                    // Sets the variant without TYPE_CLASS_TEXT, which keeps getInputType equal to
                    // the value the check above compares against.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageView.setImageResource(GameSdkUtils.getResourceId(context, "drawable", "uuuo_eye_press"));

                }
                //修改后将光标放置到末尾
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    /**
     * 加载用户名视图
     */


    public void loadUsernameView() {
        // Username view with nothing pre-filled.
        loadUsernameView("");
    }

    /**
     * Username and password login. The EditableSpinner lists saved users and is linked to the
     * password box. A non-empty mobile is placed in the name field with the password cleared.
     */
    public void loadUsernameView(String mobile) {
        activity.setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_username_login"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText passwordInput = findViewById(GameSdkUtils.getResourceId(context, "id", "password"));
        final EditableSpinner username = findViewById(GameSdkUtils.getResourceId(context, "id", "es_mobile"));
        username.setPasswordView(passwordInput);
        username.loadUsers();
        if (!TextUtils.isEmpty(mobile)) {
            username.setUsernameText(mobile);
            passwordInput.setText("");
        }
        View telephone = findViewById(GameSdkUtils.getResourceId(context, "id", "telephone_login"));
        telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelephoneLoginView();
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "forget_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebFullActivity.class);
                intent.putExtra(GameSdkUtils.URL_KEY, ApiUrls.forgetPasswordUrl);
                intent.putExtra(GameSdkUtils.TITLE_KEY, "\u627e\u56de\u5bc6\u7801");
                startActivity(intent);
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "user_regster")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkUtils.autoLoginCancelled = false;
                loadRegisterAccount();
            }
        });
        // Records whatever loadUsers and the mobile branch left in the password box. Comparing
        // against it at login tells whether the user typed a new password.
        final String initialPassword = passwordInput.getText().toString();

        findViewById(GameSdkUtils.getResourceId(context, "id", "login_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkUtils.autoLoginCancelled = false;
                final String inputPassword = passwordInput.getText().toString();
                // Checks run in order: empty name, empty password, then a password shorter than 6
                // characters. Only the first failure is shown.
                if (TextUtils.isEmpty(username.getInputText())) {
                    ShowMessageUtils.show(context, "\u5e10\u53f7\u6216\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a!");
                } else if (TextUtils.isEmpty(passwordInput.getText())) {
                    ShowMessageUtils.show(context, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (passwordInput.getText().toString().length() < 6) {
                    ShowMessageUtils.show(context, "\u5bc6\u7801\u4e0d\u80fd\u4f4e\u4e8e6\u4f4d\uff01");
                } else {
                    // If the typed name equals the selected user's id and the password is
                    // untouched, the saved user goes through loginUser. Otherwise a changed
                    // password always leads to a direct password login with the typed name. An
                    // untouched password uses loginUser only for a MOBILE history user.
                    if (TextUtils.equals(username.getInputText(), username.getSelectUserID()) && TextUtils.equals(initialPassword, inputPassword)) {

                        UserInfo userHistory = username.getUser();
                        Log.e(AuthActivity.class.getSimpleName(), "1" + userHistory.toString());
                        loginUser(userHistory, passwordInput.getText().toString());
                    } else {
                        UserInfo userHistory = username.getUser();
                        //               手动改密码
                        if (!TextUtils.equals(initialPassword, inputPassword)) {
//                            账号密码登录
                            AccountManager.loginByMobilePassword(context, username.getInputText(), passwordInput.getText().toString());
                        } else {
//                             手机号登录
                            if (TextUtils.equals(userHistory.accountType, AccountType.MOBILE)) {
                                Log.e(AuthActivity.class.getSimpleName(), "2" + userHistory.toString());
                                loginUser(userHistory, passwordInput.getText().toString());
                            } else {
                                Log.e(AuthActivity.class.getSimpleName(), "3" + userHistory.toString());

                                AccountManager.loginByMobilePassword(context, username.getInputText(), passwordInput.getText().toString());

                            }
                        }
                    }


                }


            }
        });


    }

    @Override
    public void onBackPressed() {
        // Sets the flag after the default back handling, so a pending auto-login that fires
        // afterwards does nothing.
        super.onBackPressed();
        GameSdkUtils.autoLoginCancelled = true;
    }

    /**
     * Reads the launch extras and then requests storage permission. Every path ends in
     * requestStoragePermission, which leads to checkLoginState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // FAST_LOGIN defaults to true. An isMine extra of "yes" overrides it to false and shows
        // the username view at once. In every other case autoLoginCancelled is cleared, which allows
        // the delayed auto-login to run.
        fastLogin = getIntent().getBooleanExtra("FAST_LOGIN", true);
        if (intent != null) {
            String isMine = intent.getStringExtra("isMine");
            if (!TextUtils.isEmpty(isMine)) {
                if (isMine.equals("yes")) {
                    fastLogin = false;
                    loadUsernameView();
                } else {
                    GameSdkUtils.autoLoginCancelled = false;
                }
            } else {
                GameSdkUtils.autoLoginCancelled = false;
            }

        } else {
            GameSdkUtils.autoLoginCancelled = false;
        }
        // Also runs after isMine "yes" has already shown the username view. Once permission is
        // granted, checkLoginState rebuilds that view, or shows the register view if no users are
        // saved.
        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes pending countdown ticks so none run after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);

    }


    /**
     * Offers a guest who has just logged in the choice to bind a phone. Confirm opens
     * loadBindMobileView for a UserInfo that holds only the returned user id. The second button
     * and cancelling the dialog both report login success.
     */
    public void showTempUserBindDialog(final HttpDataMobile data) {
        BindDialog bindDialog = new BindDialog(context, new DialogCallback() {
            @Override
            public void onAction(Dialog dialog) {

                UserInfo user = new UserInfo();
                user.userId = data.getUser_id();
                AuthActivity.this.loadBindMobileView(user);


            }
        },  new DialogCallback() {
            @Override
            public void onAction(Dialog dialog) {
                AccountManager.notifyLoginSuccess(context);
            }
        });

        bindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling counts as choosing to keep playing as a guest, so login success is
                // still reported before the dialog closes.
                AccountManager.notifyLoginSuccess(context);
                dialog.dismiss();
            }
        });

        bindDialog.show();
        bindDialog.setTitle(getString(GameSdkUtils.getResourceId(context, "string", "tryplay_hint")));
        bindDialog.setMessage("");
        bindDialog.setSubMessage("");
        bindDialog.setConfirmText("\u7acb\u5373\u7ed1\u5b9a");
        bindDialog.setCancelText("\u7ee7\u7eed\u8bd5\u73a9");


    }



    /**
     * The same cancellation as the change_username button, for callers outside this class: it sets
     * the flag, removes the pending runnable and shows the username view. Precondition:
     * startAutoLogin has run, since delayHandler is assigned only there.
     */
    public void swtichLogin() {
        GameSdkUtils.autoLoginCancelled = true;
        delayHandler.removeCallbacks(delayedLogin);
        loadUsernameView();
    }
}
