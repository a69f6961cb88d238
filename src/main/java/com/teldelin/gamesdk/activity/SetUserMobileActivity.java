/*
 * Binds a phone number to the current user in two steps. The code button checks the number, asks
 * AccountManager to send an SMS code and starts a countdown on that button. Submit checks the
 * number again, requires a non-empty code and builds a UserInfo from the current user id and the
 * number for verifyMobileCode. Status 0 shows success and finishes with RESULT_OK. Any other
 * status shows the server's message and keeps the screen open.
 */
package com.teldelin.gamesdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.account.UserInfo;
import com.teldelin.gamesdk.entity.http.HttpCallback;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class SetUserMobileActivity extends BaseActivity {
    private EditText mobileEdit, codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_set_user_mobile"));
        GameSdkUtils.setupTitleBar(activity, "绑定手机");
        mobileEdit = findViewById(GameSdkUtils.getResourceId(context, "id", "edt_mobile"));
        codeEdit = findViewById(GameSdkUtils.getResourceId(context, "id", "edt_code"));
        final Button codeButton = findViewById(GameSdkUtils.getResourceId(context, "id", "btn_get_code"));
        codeButton.setOnClickListener(v -> {
            String mobile = validMobile();
            if (mobile != null) {
                AccountManager.sendSmsCode(context, mobile);
                // The countdown starts only after a valid number was accepted, so an invalid entry
                // leaves the button usable.
                GameSdkUtils.startSmsCountdown(codeButton);
            }
        });
        findViewById(GameSdkUtils.getResourceId(context, "id", "submit")).setOnClickListener(v -> submit());
    }

    /**
     * Returns the trimmed number when GameSdkUtils.isValidPhone accepts it. Otherwise it shows a
     * toast and returns null, and both callers stop on null, so they need not show any error
     * themselves.
     */
    private String validMobile() {
        String mobile = mobileEdit.getText().toString().trim();
        if (GameSdkUtils.isValidPhone(mobile)) {
            return mobile;
        }
        ShowMessageUtils.show(context, "请输入正确的手机号码");
        return null;
    }

    private void submit() {
        // The number is checked again here because the field may have been edited after the code
        // was sent.
        String mobile = validMobile();
        if (mobile == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ShowMessageUtils.show(context, "验证码不能为空");
            return;
        }
        // Only userId and mobile are filled, and every other UserInfo field stays null for
        // verifyMobileCode.
        UserInfo user = new UserInfo();
        user.userId = Game602SDK.getInstance().getUserID();
        user.mobile = mobile;
        AccountManager.verifyMobileCode(context, user, code, new HttpCallback<String>() {
            @Override
            public void onResult(int status, String msg, String data) {
                if (status == 0) {
                    ShowMessageUtils.show(context, "手机绑定成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowMessageUtils.show(context, msg);
                }
            }
        });
    }
}
