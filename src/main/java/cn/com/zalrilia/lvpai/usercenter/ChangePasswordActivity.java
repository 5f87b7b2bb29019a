/*
 * Lets the user change their password. All three fields must be filled and the two new entries
 * must match before anything is sent. Both the old and the new password are MD5-encoded and posted
 * in a background task, with a progress dialog shown meanwhile. The screen closes on success;
 * otherwise the server's error text is shown.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.EncryptUtils;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldpsd, etnewpsd, etagainpsd;
	private Button btnSure;
	private MyProgressDialog dg;
	private AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	private void initView() {
		btnSure = (Button) findViewById(R.id.sure);
		btnSure.setTypeface(MyApplication.getInstanceTypeface());
		etOldpsd = (EditText) findViewById(R.id.oldpassword);
		etOldpsd.setTypeface(MyApplication.getInstanceTypeface());
		etnewpsd = (EditText) findViewById(R.id.newpassword);
		etnewpsd.setTypeface(MyApplication.getInstanceTypeface());
		etagainpsd = (EditText) findViewById(R.id.againpassword);
		etagainpsd.setTypeface(MyApplication.getInstanceTypeface());
		btnSure.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure:
			// Checks run in field order, and only the first failure is reported; the first three
			// also move focus to the empty field, while a mismatch only shows a toast.
			if (("" + etOldpsd.getText()).length() == 0) {
				showToast("请输入旧密码");
				etOldpsd.requestFocus();
			} else if (("" + etnewpsd.getText()).length() == 0) {
				showToast("请输入新密码");
				etnewpsd.requestFocus();
			} else if (("" + etagainpsd.getText()).length() == 0) {
				showToast("请再次输入密码");
				etagainpsd.requestFocus();
			} else if (!("" + etagainpsd.getText()).equals("" + etnewpsd.getText())) {
				showToast("两次输入的密码不一致");
			} else {
				doExchange();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new task on each call and runs it once; the dialog is shown before the request and
	 * dismissed after it, whatever the result.
	 */
	private void doExchange() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "user/UpdatePassword");
				// Both passwords are hashed through EncryptUtils.encodeMD5String before they are
				// put in the request, so the server receives digests rather than the typed text.
				map.put("oldpassword", 
						EncryptUtils.encodeMD5String("" + etOldpsd.getText()));
				map.put("newpassword", 
						EncryptUtils.encodeMD5String("" + etnewpsd.getText()));

				Map<String, Object> retmap = null;
				try {
					retmap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					// Exceptions are turned into an error map, so onPostExecute can read errorCode
					// and errorStr the same way for every outcome.
					retmap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return retmap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Success only closes the screen; nothing about the password is saved locally.
				if ("0".equals("" + result.get("errorCode"))) {
					finish();
				} else {
					Toast.makeText(ChangePasswordActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute("");
	}

	//返回上一页
	public void onBack(View v) {
		finish();
	}
}
