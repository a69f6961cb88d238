/*
 * Base of the SDK screens: on creation it applies the orientation Game602SDK holds, and it runs a
 * piece of code once a set of runtime permissions is granted. performCodeWithPermission either
 * calls onGranted at once or stores the callback and asks the system. onRequestPermissionsResult
 * later takes the stored callback back and reports the outcome to it.
 */
package com.teldelin.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.teldelin.gamesdk.Game602SDK;
import com.teldelin.gamesdk.open.UGameOrientation;
import com.teldelin.gamesdk.utils.ShowMessageUtils;

public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST = 602;
    /**
     * Both refer to this activity, for use inside anonymous classes and by the helpers that
     * subclasses call.
     */
    protected Context context = this;
    protected Activity activity = this;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Every SDK screen takes the orientation the game gave initSDK. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UGameOrientation orientation = Game602SDK.getInstance().getOrientation();
        // Any other orientation value leaves the requested orientation as the manifest sets it.
        if (orientation == UGameOrientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == UGameOrientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void performCodeWithPermission(String rationale, PermissionCallback callback, String... permissions) {
        for (String permission : permissions) {
            // The first permission not yet granted triggers one request for the whole list,
            // including any already granted.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    // The rationale is shown only when the system reports one is due, which
                    // happens after the user has refused the permission before.
                    ShowMessageUtils.show(context, rationale);
                }
                // Only one pending callback is kept, so a second request made before the answer
                // arrives replaces the first.
                permissionCallback = callback;
                requestPermissions(permissions, PERMISSION_REQUEST);
                return;
            }
        }
        callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallback;
        if (requestCode != PERMISSION_REQUEST || callback == null) {
            return;
        }
        // Cleared before the callback runs, so a callback that asks again starts from a clean
        // slate.
        permissionCallback = null;
        // An empty result, as from a cancelled request, counts as denied. Otherwise every entry
        // must be granted, so [GRANTED, DENIED] gives onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
