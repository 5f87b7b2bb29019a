/*
 * Settings screen that shows the app version, links to nickname and password screens, and lets the
 * user toggle push notifications. On start it fetches the device's push setting in the background
 * and sets the toggle from it; only after that succeeds does the toggle get its click listener, so
 * the switch sends nothing while the setting is unknown or failed to load. Each toggle click sends
 * the new state with the push token through doUpdate, and the exit button returns RESULT_OK to the
 * caller before closing.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.AppInformation;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton btnPush;
	private LinearLayout nickLayout;
	private LinearLayout psdLayout;
	private MyTextView tvVersion;
	private Button btnExit;
	/**
	 * Holds the most recent request; doUpdate overwrites the reference left by initData.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		initView();
		initData();
		
	}
	
	private void initView() {
		btnPush = (ToggleButton) findViewById(R.id.push);
		btnPush.setTypeface(MyApplication.getInstanceTypeface());
		nickLayout = (LinearLayout) findViewById(R.id.nickname);
		psdLayout = (LinearLayout) findViewById(R.id.changepsd);
		tvVersion = (MyTextView) findViewById(R.id.version);
		tvVersion.setText("V"+AppInformation.getVersion(this));
		btnExit = (Button) findViewById(R.id.exit);
		btnExit.setTypeface(MyApplication.getInstanceTypeface());
		nickLayout.setOnClickListener(this);
		psdLayout.setOnClickListener(this);
		btnExit.setOnClickListener(this);
	}
	
	private void initData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only this load shows the progress dialog; doUpdate runs without one.
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "device/GetMyDevice");
				Map<String, Object> rMap;
				try {
					rMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map,
							null);
				} catch (Exception e) {
					rMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rMap;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> dataMap = (Map<String, Object>) result.get("results");
					// Any value other than "0" turns push on, including a missing key, which reads
					// as "null" after the string concatenation.
					if("0".equals(""+dataMap.get("isPushAllowed"))){
						btnPush.setChecked(false);
					}else{
						btnPush.setChecked(true);
					}
					btnPush.setOnClickListener(SettingActivity.this);
				}else{
					Toast.makeText(SettingActivity.this, ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
				}
			}
		};

		task.execute("");
	}
	
	/**
	 * Closes the screen; takes a View so it fits the signature of a view click handler.
	 */
	public void onBack(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nickname:
				startActivity(new Intent(this,ChangeNicknameActivity.class));
				break;
			case R.id.push:
				// A ToggleButton flips its checked state before onClick runs, so isChecked already
				// holds the state the user just chose.
				if(btnPush.isChecked()){
					doUpdate(true);
				}else{
					doUpdate(false);
				}
				break;
			case R.id.changepsd:
				startActivity(new Intent(this,ChangePasswordActivity.class));
				break;
			case R.id.exit:
				// Leaves the exit handling to the activity that started this one, which receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	private void doUpdate(final boolean allowPush){
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "device/update");
				map.put("devicetoken", XGPushConfig.getToken(SettingActivity.this));
				// Sends the push token from XGPushConfig with the flag as 1 or 0.
				map.put("ispushallowed", allowPush?1:0);
				Map<String, Object> rMap;
				try {
					rMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, map,
							null);
				} catch (Exception e) {
					rMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// On failure only a toast is shown; the toggle keeps the state the user set.
				if(!"0".equals(""+result.get("errorCode"))){
					Toast.makeText(SettingActivity.this, ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		task.execute("");
	}
}
