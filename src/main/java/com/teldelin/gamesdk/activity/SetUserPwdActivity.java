/*
 * Runs a password screen in one of two modes chosen by the launching intent: first-time setting
 * (one field) or changing (old and new fields). The submit handler checks the fields and routes to
 * setPassword or changePassword. Each checks connectivity first, then calls AccountManager and, in
 * its callback, shows a toast, sets RESULT_OK and finishes, so the caller learns of the change
 * through onActivityResult. Two eye icons switch their field between masked and visible text.
 */
package com.teldelin.gamesdk.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldelin.gamesdk.AccountManager;
import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.GameSdkUtils;
import com.teldelin.gamesdk.channel.UserHistoryDao;
import com.teldelin.gamesdk.entity.http.HttpCallback;
import com.teldelin.gamesdk.utils.HttpUtils;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class SetUserPwdActivity extends BaseActivity {

    /**
     * Both fields are bound in onCreate, so every method and listener that reads them must run
     * after it.
     */
    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    /**
     * True by default; onCreate sets it false only when the TITLE_KEY extra equals "0". The submit
     * handler reads it to pick between changePassword and setPassword.
     */
    private boolean needOldPassword = true;
    /**
     * Sends only the new password for an account that has none yet; with no network it shows a
     * toast and stays on screen without calling the server.
     */
    private void setPassword(String pwd) {
        if (HttpUtils.isNetworkConnected(context)) {
            // Success handling lives wholly in the callback, so the activity stays open until the
            // server answers.
            AccountManager.setUserPassword(context, pwd, new HttpCallback() {
                @Override
                public void onResult(int statusCode, String message, Object data) {
                    ShowMessageUtils.show(SetUserPwdActivity.this.context, "密码设置成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else {
            ShowMessageUtils.show(context, "网络连接错误,请稍候重试");
        }
    }
    /**
     * Sends old and new passwords, then on the callback stores the new one locally under the login
     * name found for the current SDK user ID.
     */
    private void changePassword(final String oldPassword, final String newPassword) {
        if (HttpUtils.isNetworkConnected(context)) {
            AccountManager.changePassword(context, oldPassword, newPassword, new HttpCallback() {
                @Override
                public void onResult(int statusCode, String message, Object data) {
                    //更改成功后更新本地数据
                    final String loginId = UserHistoryDao.getInstance(SetUserPwdActivity.this.context).getUserName(Game602SDK.getInstance().getUserID());
                    // A failure in the local update is only logged, so the toast, RESULT_OK and
                    // finish below still run.
                    try {
                        AccountManager.updateLocalPassword(SetUserPwdActivity.this.context,loginId,newPassword);
                    }catch (Exception e){
                        Log.e("string","e="+e);
                    }
                    //通知上一页面密码已修改
                    ShowMessageUtils.show(SetUserPwdActivity.this.context, "密码修改成功");
                    // RESULT_OK tells the calling screen the password changed; the finish after it
                    // closes this screen.
                    setResult(Activity.RESULT_OK);
                    finish();

                }
            });
        } else {
            ShowMessageUtils.show(context, "网络连接错误,请稍候重试");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view ID are looked up by name at run time via GameSdkUtils rather
        // than through generated R constants.
        setContentView(GameSdkUtils.getResourceId(context, "layout","uuuo_activity_set_user_pwd"));

        newPwdEdit = findViewById(GameSdkUtils.getResourceId(context, "id","edt_user_pwd"));
        oldPwdEdit = findViewById(GameSdkUtils.getResourceId(context, "id","edt_old_pwd"));

        // The title extra doubles as the mode flag: "0" means setting a new password, and any
        // other value, including a missing extra (null), means changing it.
        String type = getIntent().getStringExtra(GameSdkUtils.TITLE_KEY);
        if(TextUtils.equals(type, "0")){
            needOldPassword = false;
            // In set mode these two views are hidden and the old-password check is skipped, so
            // only newPwdEdit is used.
            findViewById(GameSdkUtils.getResourceId(context, "id","lin_new_password")).setVisibility(View.GONE);
            findViewById(GameSdkUtils.getResourceId(context, "id","line")).setVisibility(View.GONE);
            GameSdkUtils.setupTitleBar(activity, "设置密码");
            newPwdEdit.setHint("设置密码");
        } else {
            GameSdkUtils.setupTitleBar(activity, "修改密码");
        }
        findViewById(GameSdkUtils.getResourceId(context, "id","submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password is checked first, so with both fields empty the user sees only
                // the new-password message.
                if (TextUtils.isEmpty(newPwdEdit.getText())) {
                    ShowMessageUtils.show(SetUserPwdActivity.this.context, "密码不能为空");
                } else {
                    // Example: in change mode with old "a1" and new "b2", changePassword("a1",
                    // "b2") runs; with old empty it stops at the message and sends nothing.
                    if (needOldPassword) {
                        if (TextUtils.isEmpty(oldPwdEdit.getText())) {
                            ShowMessageUtils.show(SetUserPwdActivity.this.context, "原密码不能为空");
                        } else {
                            changePassword(oldPwdEdit.getText().toString(),
                                    newPwdEdit.getText().toString());
                        }
                    } else {
                        setPassword(newPwdEdit.getText().toString());
                    }
                }
            }
        });

        // The eye icon switches between a masked and a visible field; the drawable swaps with it,
        // so the icon always shows the current state.
        final ImageView showNewPwdView = findViewById(GameSdkUtils.getResourceId(context, "id","show_new_password"));
        showNewPwdView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                // A visible field holds exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, because the
                // else branch sets it with no class bit; any other value, such as the masked
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, is treated as masked.
                if (newPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showNewPwdView.setImageResource(GameSdkUtils.getResourceId(SetUserPwdActivity.this.context, "drawable","uuuo_eye_normal_black"));
                } else {
                    newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showNewPwdView.setImageResource(GameSdkUtils.getResourceId(SetUserPwdActivity.this.context, "drawable","uuuo_eye_press"));
                }
                // setInputType moves the cursor back to the start, so it is put back at the end of
                // the text.
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        });

        final ImageView showOldPwdView = findViewById(GameSdkUtils.getResourceId(context, "id","show_old_password"));
        showOldPwdView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                // Same toggle as the new-password icon, applied to the old-password field.
                if (oldPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showOldPwdView.setImageResource(GameSdkUtils.getResourceId(SetUserPwdActivity.this.context, "drawable","uuuo_eye_normal_black"));
                } else {
                    oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showOldPwdView.setImageResource(GameSdkUtils.getResourceId(SetUserPwdActivity.this.context, "drawable","uuuo_eye_press"));
                }
                oldPwdEdit.setSelection(oldPwdEdit.getText().length());
            }
        });
    }
}
