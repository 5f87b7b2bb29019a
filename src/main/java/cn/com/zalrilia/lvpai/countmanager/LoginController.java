/*
 * Validates the phone number and password, then runs the login request on an AsyncTask while a
 * progress dialog is shown. An errorCode of "0" means success: the auth fields are saved through
 * UserInfoUtils and the calling activity finishes with RESULT_OK. Any other result shows the
 * server's errorStr as a toast.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.app.Activity;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.commom.CheckUtils;
import cn.com.zalrilia.lvpai.commom.EncryptUtils;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.result.UserInfoResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录model
 * 
 */
public class LoginController {
	private Activity context;
	private AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dialog;

	public LoginController(Activity mContext) {
		context = mContext;
		dialog = new MyProgressDialog(context);
	}

	public void doLogin(final String tel, final String password) {
		// The checks run in order: empty phone, phone format, empty password. Only the first
		// failure is toasted, and then no request is started.
		if (tel.length() == 0) {
			ErrorToastUtils.showToast(context, "请输入手机号");
		} else if (!CheckUtils.isMobileNO(tel)) {
			ErrorToastUtils.showToast(context, "请检查您输入的手机号码是否正确");
		} else if (password.length() == 0) {
			ErrorToastUtils.showToast(context, "请输入密码");
		} else {
			task = new AsyncTask<String, String, Map<String, Object>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog.show();
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("r", Constant.USERLOGIN);
					map.put("account", tel);
					// Only the MD5 hash of the password is sent. PasswordFindActivity hashes the
					// new password the same way, so a reset password still matches at login.
					map.put("password", EncryptUtils.encodeMD5String(password));

					Map<String, Object> resultMap = null;
					try {
						resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
								Constant.APPURL, Constant.HTTPPOST, map, null);
					} catch (Exception e) {
						// Any exception becomes a result map here, so transport failures reach
						// onPostExecute and take the same errorStr toast path as a server error.
						resultMap = ErrorToastUtils.errorString2map(e
								.getMessage());
					}
					return resultMap;
				}

				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					dialog.dismiss();
					// Prefixing "" makes a numeric 0 and a string "0" compare the same way. A
					// missing errorCode becomes "null" and counts as a failure.
					if ("0".equals("" + result.get("errorCode"))) {
						// 登录成功
						Map<String, Object> userinfoMap = (Map<String, Object>) ((Map<String, Object>) result
								.get("extraInfo")).get("authInfo");
						// The user id, login time and check code come from extraInfo.authInfo,
						// while the nickname comes from results.username. Both nested maps are
						// cast without any type check.
						Map<String, Object> resultMap = (Map<String, Object>) result
								.get("results");
						// 保存登录信息
						UserInfoResult userInfo = new UserInfoResult();
						userInfo.setUserid("" + userinfoMap.get("Userid"));
						userInfo.setLogintime("" + userinfoMap.get("Logintime"));
						userInfo.setCheckcode("" + userinfoMap.get("Checkcode"));
						userInfo.setNickname("" + resultMap.get("username"));
						UserInfoUtils.saveLoginInfo(context, userInfo);
						// The result is set before finish so that the activity that started login
						// receives RESULT_OK.
						context.setResult(Activity.RESULT_OK);
						context.finish();
					} else {
						// 登录失败
						ErrorToastUtils.showToast(context,
								"" + result.get("errorStr"));
					}
				}
			};
			// The argument is ignored, because doInBackground builds its request from the captured
			// tel and password.
			task.execute("");
		}
	}
}
