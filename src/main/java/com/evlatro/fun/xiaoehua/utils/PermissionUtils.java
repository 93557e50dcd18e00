package com.evlatro.fun.xiaoehua.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runs an action at once when its permissions are held; otherwise asks for them, and the grant
 * reaches the asking screen's onPermissionsGranted under the same request code.
 */
public class PermissionUtils {
    public static final int READ_ADDRESS_CODE = 101;
    public static final int SMS_CALL_CODE = 102;
    public static final int READ_PHONE_CODE = 103;

    /**
     * Refusal actions waiting for the answer to their request.
     */
    private static final SparseArray<NoPermissionListener> pendingRefusals = new SparseArray<>();

    public static void requestPermission(Activity activity, String[] perms, PermissionListener listener,
                                         String rationale, int requestCode) {
        requestPermission(activity, perms, listener, null, rationale, requestCode);
    }

    public static void requestPermission(Activity activity, String[] perms, PermissionListener listener,
                                         NoPermissionListener noListener, String rationale, int requestCode) {
        if (EasyPermissions.hasPermissions(activity, perms)) {
            listener.handleWithPermission();
            return;
        }
        pendingRefusals.put(requestCode, noListener);
        EasyPermissions.requestPermissions(activity, rationale, requestCode, perms);
    }

    /**
     * Called by the base activity with each answer: a refusal runs the waiting refusal action.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        NoPermissionListener noListener = pendingRefusals.get(requestCode);
        pendingRefusals.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED && noListener != null) {
                noListener.handleWithNoPermission();
                return;
            }
        }
    }

    public interface PermissionListener {
        void handleWithPermission();
    }

    public interface NoPermissionListener {
        void handleWithNoPermission();
    }
}
