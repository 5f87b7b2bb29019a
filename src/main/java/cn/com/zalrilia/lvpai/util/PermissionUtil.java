/*
 * Checks and requests Android runtime permissions through the support library compat helpers.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请
 */

public class PermissionUtil {

    /**
     * 检查权限
     *
     * @return true
     */
    public static boolean hasPermission(Activity context, String... permissons) {
        // Below Marshmallow the method returns true without checking anything. From Marshmallow
        // on, a null or empty list returns false, and a single permission not granted is enough to
        // return false.
        if (com.sylatia.haoxilib.utils.UIHelper.isOverMarshmallow()) {
            if (permissons == null || permissons.length == 0) {
                return false;
            }
            for (String permisson : permissons) {
                int permissionResult = ContextCompat.checkSelfPermission(context, permisson);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查并申请权限
     *
     * @param context
     * @param requestCode
     * @param permissons
     */
    public static void requestPermission(Activity context, int requestCode, String... permissons) {
        // Only starts the request; the outcome arrives later in the activity's permission result
        // callback under requestCode.
        ActivityCompat.requestPermissions(context, permissons, requestCode);
    }
}
