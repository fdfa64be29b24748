/*
 * Asks the callback to open the app settings with request code REQ_APP_SETTINGS when its view is
 * tapped.
 */
package app.common.util;

import android.view.View;

public class SettingsClickListener implements View.OnClickListener {
    private final PermissionCallback callback;

    public SettingsClickListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.openAppSettings(PermissionHelper.REQ_APP_SETTINGS);
    }
}
