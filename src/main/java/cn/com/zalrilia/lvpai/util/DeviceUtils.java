/*
 * Reports whether external storage is mounted and writable, from the platform state string.
 */
package cn.com.zalrilia.lvpai.util;

import android.os.Environment;

public class DeviceUtils {
    
    
    /**
     * 检查SDCard是否已安装
     */
    public static boolean existSDCard(){
        
        // A read-only mount reports a different state, so it counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
    }
}
