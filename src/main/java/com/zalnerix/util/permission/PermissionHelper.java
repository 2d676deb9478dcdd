package com.zalnerix.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission at a time and answers through its own callback. Each
 * getInstance call makes a new helper, so screens and delegates keep their own callbacks.
 */
public class PermissionHelper {
    public static final int GRANTED = 2;
    public static final int DECLINED = 3;
    public static final int REAL_DECLINED = 4;

    private static final int REQUEST_CODE = 0x51;

    private final Activity activity;
    private final OnPermissionCallback callback;
    private String pendingPermission;
    private Object[] pendingArgs;

    private PermissionHelper(Activity activity, OnPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The activity itself is the callback.
     */
    public static PermissionHelper getInstance(Activity activity) {
        return new PermissionHelper(activity, (OnPermissionCallback) activity);
    }

    public static PermissionHelper getInstance(Activity activity, OnPermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A permission already held is answered at once; otherwise the system is asked, and the
     * answer comes through onRequestPermissionsResult with the same args.
     */
    public void request(String permission, Object... args) {
        if (isPermissionGranted(activity, permission)) {
            callback.onPermissionGranted(permission, GRANTED, args);
            return;
        }
        pendingPermission = permission;
        pendingArgs = args;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingPermission == null) {
            return;
        }
        String permission = pendingPermission;
        Object[] args = pendingArgs;
        pendingPermission = null;
        pendingArgs = null;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(permission, GRANTED, args);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onPermissionDeclined(permission, DECLINED, args);
        } else {
            // No rationale after a denial: the user chose not to be asked again.
            callback.onPermissionDeclined(permission, REAL_DECLINED, args);
        }
    }
}
