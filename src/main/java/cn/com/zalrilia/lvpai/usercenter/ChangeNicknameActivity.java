/*
 * Lets the logged-in user edit their nickname. The field is prefilled from the stored login info.
 * On confirm the text is checked, sent to the server in a background task, and on success saved
 * locally before the screen closes. An empty entry only shows a toast, and an unchanged entry
 * closes the screen without any request.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;

import java.util.HashMap;
import java.util.Map;

public class ChangeNicknameActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etName;
	private Button btnSure;
	private MyProgressDialog dg;
	AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	private void initView() {
		btnSure = (Button) findViewById(R.id.sure);
		btnSure.setVisibility(View.VISIBLE);
		btnSure.setTypeface(MyApplication.getInstanceTypeface());
		etName = (EditText) findViewById(R.id.nickname);
		etName.setTypeface(MyApplication.getInstanceTypeface());
		btnSure.setOnClickListener(this);
	}

	private void initData() {
		etName.setText(UserInfoUtils.getLoginInfo(this).getNickname());
		// Places the cursor after the prefilled nickname; the text is turned into a String first,
		// so a null Editable would count as length 4 ("null") rather than failing.
		etName.setSelection(("" + etName.getText()).length());
	}

	//返回上一页
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// Empty input stops here with a toast and no request; the dialog is never shown.
			if (("" + etName.getText()).length() == 0) {
				showToast("请输入昵称");
				break;
			}
			// Submitting the same nickname that is already stored just closes the screen, which
			// saves a needless server call.
			if (("" + etName.getText()).equals(UserInfoUtils
					.getLoginInfo(ChangeNicknameActivity.this).getNickname())) {
				finish();
				break;
			}
			task = new AsyncTask<String, String, Map<String, Object>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dg.show();
				}

				@Override
				protected Map<String, Object> doInBackground(String... arg0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("r", "user/update");
					map.put("id", UserInfoUtils.getLoginInfo(
							ChangeNicknameActivity.this).getUserid());
					// The edited nickname is sent under the key "username", and the stored user id
					// identifies the account.
					map.put("username", "" + etName.getText());
					Map<String, Object> retmap = null;
					try {
						retmap = JsonUtils.getMapForUrlWithDefaultHeader(
								Constant.APPURL, 0, map, null);
					} catch (Exception e) {
						// Network or parse failures become a result map, so onPostExecute always
						// receives a map and shows its errorStr instead of crashing.
						retmap = ErrorToastUtils.errorString2map(e.getMessage());
					}
					return retmap;
				}

				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					dg.dismiss();
					// errorCode is compared as text, so both a numeric 0 and the string "0" count
					// as success.
					if ("0".equals("" + result.get("errorCode"))) {
						// A fresh result object carrying only the new nickname is passed to
						// saveLoginInfo before the screen closes.
						UserInfoResult ret = new UserInfoResult();
						ret.setNickname("" + etName.getText());
						UserInfoUtils.saveLoginInfo(ChangeNicknameActivity.this,
								ret);
						finish();
					} else {
						Toast.makeText(ChangeNicknameActivity.this,
								"" + result.get("errorStr"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			task.execute("");
			break;
		default:
			break;
		}
	}
}
