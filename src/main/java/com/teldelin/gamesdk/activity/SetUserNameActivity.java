/*
 * A one-field screen that sends a trimmed, non-empty user name to AccountManager.setUserName, then
 * shows success, returns RESULT_OK and closes in its callback.
 */
package com.teldelin.gamesdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.entity.http.HttpCallback;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class SetUserNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_activity_set_user_name"));
        GameSdkUtils.setupTitleBar(activity, "设置用户名");
        final EditText nameEdit = findViewById(GameSdkUtils.getResourceId(context, "id", "edt_user_name"));
        findViewById(GameSdkUtils.getResourceId(context, "id", "submit")).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            // A blank or spaces-only name is stopped here with a toast and never reaches the
            // server.
            if (TextUtils.isEmpty(name)) {
                ShowMessageUtils.show(context, "用户名不能为空");
                return;
            }
            // called back only on success; errors are shown by AccountManager
            AccountManager.setUserName(context, name, new HttpCallback<Object>() {
                @Override
                public void onResult(int code, String msg, Object data) {
                    // The code, message and data passed in are not read, and this block always
                    // closes the screen.
                    ShowMessageUtils.show(context, "用户名设置成功");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
    }
}
