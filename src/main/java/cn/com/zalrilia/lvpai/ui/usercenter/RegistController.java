/*
 * Sends registration requests to the app server on background tasks and reports the outcome to the
 * hosting activity. The constructor casts the activity to both listener interfaces, so the
 * activity passed in must implement onGetcodeListener and onRegistSuccessListener or construction
 * throws a ClassCastException. getCode asks for a verification code and hands the server's
 * errorStr to getcode on success. doRegist sends the registration form under a progress dialog and
 * calls loginsuccess on success. In both, a non-zero errorCode is shown as a toast.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class RegistController {

	/**
	 * Holds the most recently started request; each call to getCode or doRegist replaces it
	 * without cancelling a request still running.
	 */
	AsyncTask<String, String, Map<String, Object>> task;
	private Context context;

	private onRegistSuccessListener loginSuccessListener;
	private MyProgressDialog dg;

	public RegistController(Activity context, MyProgressDialog dg) {
		this.context = context;
		this.dg = dg;
		// A null dialog is replaced by one built on the same activity, so dg is non-null once the
		// constructor returns.
		if (dg == null)
			this.dg = new MyProgressDialog(context);

		getcodeListener = (onGetcodeListener) context;
		loginSuccessListener = (onRegistSuccessListener) context;
	}

	private onGetcodeListener getcodeListener;

	public interface onGetcodeListener {
		public void getcode(String txt);
	}

	public interface onRegistSuccessListener {
		public void loginsuccess();
	}

	public void getCode(final String tel) {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("r", "smsverify/SendVerifyCode");
				param.put("telephone", tel);
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, param, null);
				} catch (JsonTransformException ex) {
					// A JsonTransformException is turned into a map built from its message, so
					// onPostExecute gets a map in place of a server reply.
					result = ErrorToastUtils.errorString2map(ex.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				// errorCode is compared as text, so a numeric 0 and the string "0" both count as
				// success; a missing key becomes "null" and takes the toast branch.
				if ("0".equals("" + result.get("errorCode"))) {
					getcodeListener.getcode("" + result.get("errorStr"));
				} else {
					ErrorToastUtils.showToast(context, "" + result.get("errorStr"));
				}

			}
		};

		task.execute("");
	}

	public void doRegist(final String name, final String tel, final String checkcode, final String password,
			final String storeSelected) {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("r", "user/add");
				param.put("telephone", tel);
				param.put("verifycode", checkcode);
				param.put("username", name);
				// Only the MD5 encoding of the password from EncryptUtils goes into the request.
				param.put("password", EncryptUtils.encodeMD5String(password));
				param.put("storeSelected", storeSelected);
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, param, null);
				} catch (JsonTransformException ex) {
					result = ErrorToastUtils.errorString2map(ex.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is checked, so it closes on success
				// and on failure.
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					loginSuccessListener.loginsuccess();
				} else {
					ErrorToastUtils.showToast(context, "" + result.get("errorStr"));
				}

			}
		};

		task.execute("");
	}

}
