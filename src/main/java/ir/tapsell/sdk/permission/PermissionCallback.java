package ir.tapsell.sdk.permission;

/**
 * Outcome of a PermissionRequester.showPermissionDialog request, delivered by CallbackRegistry.
 */
public interface PermissionCallback {

    void onPermissionsGranted();

    void onPermissionsDenied();

    void onNoPermissions();
}
