/*
 * Checks the storage permission and reports the answer through one static callback. setCallback
 * must register that callback before requestPermission is called.
 */
package app.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;

public class PermissionHelper {
    /** The request code the settings page is opened with. */
    public static final int REQ_APP_SETTINGS = 800;

    /**
     * The callback is static, so the last screen to register receives every report until another
     * replaces it.
     */
    private static PermissionCallback callback;

    public static void setCallback(PermissionCallback permissionCallback) {
        callback = permissionCallback;
    }

    /**
     * An application context can show no permission dialog: a granted permission is reported as a
     * result, a missing one as denied, so that the screen offers its settings page.
     */
    public static void requestPermission(Context context) {
        String permission = BaseSessionAppCompatActivity.STORAGE_PERMISSION;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            // REQ_APP_SETTINGS is also used as this result's request code.
            callback.onPermissionResult(REQ_APP_SETTINGS, permission);
        } else {
            // Only the denial is reported; no system dialog is started here.
            callback.onPermissionDenied();
        }
    }
}
