/*
 * Opens the app settings from a list screen with request code REQ_APP_SETTINGS; subclasses only
 * narrow the activity type.
 */
package app.core.util;

import app.common.util.PermissionHelper;

import android.view.View;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;

/**
 * The permission snackbar's Settings action opens this app's page in system settings.
 */
public class SettingsActionListener implements View.OnClickListener {
    private final SharedCollectionListActivity activity;

    public SettingsActionListener(SharedCollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is the same code PermissionHelper reports with.
        activity.openAppSettings(PermissionHelper.REQ_APP_SETTINGS);
    }
}
