/*
 * Callbacks a screen implements to learn the outcome of a permission request and of the snackbar
 * that sends the user to settings.
 */
package app.common.util;

/**
 * What a screen hears from PermissionHelper and its permission snackbar.
 */
public interface PermissionCallback {
    void onPermissionResult(int requestCode, String permissionName);

    void onPermissionDenied();

    void onPermissionRationale();

    void onPermissionCancelled(int requestCode);

    void onSnackbarDismissed(int requestCode);

    void openAppSettings(int requestCode);
}
