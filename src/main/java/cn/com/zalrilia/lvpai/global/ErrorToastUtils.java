/*
 * Converts an error string into a code-and-message map, and shows long toasts for non-null text.
 */
package cn.com.zalrilia.lvpai.global;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ErrorToastUtils {
	public static Map<String, Object> errorString2map(String errorString) {
		Map<String, Object> errorMap = new HashMap<String, Object>();
		// Null or empty input yields code 2 with a fixed fallback message; any other string yields
		// code 1 with the string itself.
		if (errorString == null || errorString.length() == 0) {
			errorMap.put("errorCode", 2);
			errorMap.put("errorStr", "无效的错误提示");
		}
		else {
			errorMap.put("errorCode", 1);
			errorMap.put("errorStr", errorString);
		}
		return errorMap;
	}

	public static void showToast(Context context,String toast) {
		if (toast != null) {
			Toast.makeText(context,toast, Toast.LENGTH_LONG).show();
		}
	}
}
