/*
 * Builds the errorCode/errorStr map that network callers read on failure, and shows long toasts.
 */
package cn.com.zalrilia.lvpai.commom;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ErrorToastUtils {
	public static Map<String,Object> errorString2map(String errorString) {
		Map<String,Object> errorMap = new HashMap<String,Object>();
		// Null or empty text gives errorCode 2 with a fixed message; any other text gives
		// errorCode 1 carrying that text.
		if (errorString == null || errorString.length() == 0) {
			errorMap.put("errorCode",2);
			errorMap.put("errorStr","无效的错误提示");
		} else {
			errorMap.put("errorCode",1);
			errorMap.put("errorStr",errorString);
		}
		return errorMap;
	}
	
	public static void showToast(Context context,String toast) {
		if (toast != null) {
			Toast.makeText(context, toast, Toast.LENGTH_LONG) .show();
		} 
	}
}
