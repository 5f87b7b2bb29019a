/*
 * Base activity that shows short toasts and turns an exception's message into a toast through the
 * "errorStr" entry that ErrorToastUtils produces.
 */
package cn.com.zalrilia.lvpai.activity;

import android.app.Activity;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;

import java.util.Map;

public class BaseActivity extends Activity {
	public void showToast(String notice) {
		Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
	}

	public void handlerException(Exception e) {
		Map<String, Object> map = ErrorToastUtils.errorString2map(e
				.getMessage());
		showToast("" + map.get("errorStr"));
	}
}
