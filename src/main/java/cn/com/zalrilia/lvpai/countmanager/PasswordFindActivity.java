/*
 * Password reset screen. A button requests an SMS verification code for the entered phone number
 * and then stays locked for a 60-second countdown. Submitting checks every field, then sends the
 * phone number, the code and the MD5 hash of the new password to the reset route, and finishes the
 * screen on success. Both requests are stored in the same task field, and onDestroy cancels the
 * countdown.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.CheckUtils;
import cn.com.zalrilia.lvpai.commom.EncryptUtils;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码重设
 * 
 */
public class PasswordFindActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText ettel, etcode, etnewpsd, etagainpsd;
	private Button btncode, btnsure;
	/**
	 * Holds whichever request was started last. Both doUpdate and getCode overwrite it, and
	 * nothing reads it afterwards.
	 */
	AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;
	/**
	 * Stays null until the first code request, and is replaced on each later request.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_find);
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	private void initView() {
		ettel = (EditText) findViewById(R.id.tel);
		ettel.setTypeface(MyApplication.getInstanceTypeface());
		etcode = (EditText) findViewById(R.id.checkcode);
		etcode.setTypeface(MyApplication.getInstanceTypeface());
		btncode = (Button) findViewById(R.id.getcode);
		btncode.setTypeface(MyApplication.getInstanceTypeface());
		btncode.setOnClickListener(this);
		etnewpsd = (EditText) findViewById(R.id.new_pword);
		etnewpsd.setTypeface(MyApplication.getInstanceTypeface());
		etagainpsd = (EditText) findViewById(R.id.pword_again);
		etagainpsd.setTypeface(MyApplication.getInstanceTypeface());
		btnsure = (Button) findViewById(R.id.commit);
		btnsure.setTypeface(MyApplication.getInstanceTypeface());
		btnsure.setOnClickListener(this);

	}

	private void initData() {

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating the button after the screen is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// The checks run in order, and only the first failure is reported. Every failure
			// except the password mismatch also moves focus to the field concerned. The two empty
			// new-password cases show the same message.
			if (("" + ettel.getText()).length() == 0) {
				showToast("请输入手机号！");
				ettel.requestFocus();
			} else if (!CheckUtils.isMobileNO("" + ettel.getText())) {
				showToast("请输入正确的手机号！");
				ettel.requestFocus();
			} else if (("" + etcode.getText()).length() == 0) {
				showToast("请输入验证码！");
				etcode.requestFocus();
			} else if (("" + etnewpsd.getText()).length() == 0) {
				showToast("请输入新密码！");
				etnewpsd.requestFocus();
			} else if (("" + etagainpsd.getText()).length() == 0) {
				showToast("请输入新密码！");
				etagainpsd.requestFocus();
			} else if (!("" + etagainpsd.getText()).equals(""
					+ etnewpsd.getText())) {
				// The mismatch check compares the two raw texts exactly, so trailing spaces count
				// as a difference.
				showToast("两次输入的密码不一致！");
			} else {
				doUpdate();
			}

			break;
		case R.id.getcode:
			if (("" + ettel.getText()).length() == 0) {
				showToast("请输入手机号！");
			} else if (!CheckUtils.isMobileNO("" + ettel.getText())) {
				showToast("请输入正确的手机号！");
			} else {
				// The request starts before the button is locked. The lock does not depend on
				// whether the request succeeds, and only the countdown's onFinish releases it.
				getCode(ettel.getText() + "");
				btncode.setClickable(false);
				// An alpha of 120 out of 255 dims the button while it is locked, and onFinish puts
				// it back to 255.
				btncode.getBackground().setAlpha(120);
				// The countdown lasts 60000 ms in total and ticks every 1000 ms. This gives a
				// 60-second wait before another code can be requested.
				mc = new MyCount(60000, 1000);
				mc.start();
			}

			break;
		default:
			break;
		}
	}

	private void doUpdate() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", Constant.USERRESET);
				// The field values are read when the task runs, not when they were validated in
				// onClick.
				map.put("telephone", "" + ettel.getText());
				map.put("verifycode", "" + etcode.getText());
				map.put("newpassword",
						EncryptUtils.encodeMD5String("" + etnewpsd.getText()));
				Map<String, Object> resultMap = null;
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, Constant.HTTPPOST, map, null);
				} catch (JsonTransformException e) {
					// Only JsonTransformException is turned into an error map here. Other
					// exceptions are not caught.
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					// 成功
					showToast("修改成功，赶紧使用新密码登录吧！");
					finish();

				} else {
					// 失败
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");

	}

	public void getCode(final String tel) {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", Constant.GETCODE);
				map.put("telephone", tel);

				Map<String, Object> resultMap = null;
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, Constant.HTTPPOST, map, null);
				} catch (JsonTransformException e) {
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				// Both branches show errorStr, so the user sees the server's own message whatever
				// the outcome. The countdown keeps running even when the request fails.
				if ("0".equals("" + result.get("errorCode"))) {
					// 获取成功
					showToast("" + result.get("errorStr"));
				} else {
					// 获取失败
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btncode.setText("获取验证码");
			btncode.getBackground().setAlpha(255);
			btncode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59500 ms remaining shows as "59秒", and 999 ms
			// shows as "0秒" before onFinish resets the label.
			btncode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
