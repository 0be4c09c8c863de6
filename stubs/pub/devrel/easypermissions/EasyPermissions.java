// Stand-in for the EasyPermissions library (not served here): the framework permission check and request.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // The library returns true below API 23; this stub always asks the framework.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // The rationale is not shown; the system dialog is asked for directly.
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }
}
