package com.zalnerix.util.permission;

/**
 * Answers a PermissionHelper request. args are the values given to request().
 */
public interface OnPermissionCallback {
    void onPermissionGranted(String permission, int requestCode, Object... args);

    /**
     * requestCode is PermissionHelper.REAL_DECLINED when the user asked never to be asked again,
     * PermissionHelper.DECLINED otherwise.
     */
    void onPermissionDeclined(String permission, int requestCode, Object... args);

    void onPermissionNeedExplanation(String permission, Object... args);
}
