/*
 * Drives one scripted session through CSMasterSDK. onCreate sets up the SDK and asks for login; a
 * successful login starts a payment, and either payment outcome asks to quit. A confirmed quit
 * finishes the activity. Each step runs only from the previous step's callback, so the calls can
 * never overlap or run out of order. Every callback result goes through print, which appends it to
 * received in arrival order for a test to read, and the lifecycle overrides pass each phase on to
 * the SDK.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;

import java.util.ArrayList;
import java.util.List;

/** A game as the CSMaster framework hosts it: logs in at start, then buys 60 diamonds, then quits. */
public class ExampleGameActivity extends Activity {
    /** Every callback the game received, as printed. */
    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CSMasterSDK.getInstance().onCreate(this);
        CSMasterSDK.getInstance().initGameActivity(this);
        CSMasterSDK.getInstance().login(this, new CSMasterCallBack<CSMasterGotUserInfo>() {
            @Override
            public void onSuccess(CSMasterGotUserInfo user) {
                print("login ok uid=" + user.getUid() + " name=" + user.getUserName());
                // Payment starts only after a login success. A failed login ends the chain, so
                // received then holds a single entry and no quit is ever requested.
                pay();
            }

            @Override
            public void onFailed(CSMasterErrorInfo error) {
                print("login failed " + error);
            }
        });
    }

    private void pay() {
        CSMasterCpPayInfo info = new CSMasterCpPayInfo();
        info.setProductId("diamond_60");
        info.setProductName("60钻石");
        info.setAmount("6");
        info.setExt("role=1");
        CSMasterSDK.getInstance().doPayBySDK(this, info, new CSMasterCallBack<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The order id is read from the result Bundle under key_order_id. A missing key
                // makes getString return null, which prints as "pay ok order=null".
                print("pay ok order=" + result.getString("key_order_id"));
                quit();
            }

            @Override
            public void onFailed(CSMasterErrorInfo error) {
                print("pay failed " + error);
                // Quit is requested on both pay outcomes, so the exit prompt follows any payment
                // attempt.
                quit();
            }
        });
    }

    private void quit() {
        CSMasterSDK.getInstance().quit(this, new CSMasterQuitCallBack() {
            @Override
            public void quit() {
                print("quit");
                // Only a confirmed quit finishes the activity; cancel just records the choice and
                // leaves the game running.
                finish();
            }

            @Override
            public void cancel() {
                print("quit cancelled");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CSMasterSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is told before super.onPause and before super.onDestroy, the reverse of
        // onResume, where super runs first.
        CSMasterSDK.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CSMasterSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    private void print(String line) {
        // Entries stay in arrival order, so in a full run index 0 is login, 1 is pay and 2 is
        // quit.
        received.add(line);
        System.out.println("[game] " + line);
    }
}
