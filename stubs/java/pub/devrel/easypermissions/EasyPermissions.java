// Stand-in for the EasyPermissions library (pub.devrel.easypermissions), whose served release
// needs AndroidX and so clashes with this app's support library 28. It keeps only what the app
// calls: checks through ContextCompat, requests handed on to the framework, and the result split
// into granted / denied callbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class EasyPermissions {

    /** Receives the outcome of a request, split into the granted and the denied permissions. */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    /** True when every one of perms is granted to context (also true for none). */
    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        if (perms == null) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for perms on behalf of host; the answer comes back to the host's
     * onRequestPermissionsResult. The rationale is not shown by this stand-in.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    /**
     * Splits the system's answer into granted and denied permissions and reports them to every
     * receiver that implements PermissionCallbacks: onPermissionsGranted when some were granted,
     * onPermissionsDenied when some were denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        int n = permissions == null ? 0 : permissions.length;
        for (int i = 0; i < n; i++) {
            boolean ok = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        if (receivers == null) {
            return;
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, new ArrayList<>(granted));
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, new ArrayList<>(denied));
            }
        }
    }
}
