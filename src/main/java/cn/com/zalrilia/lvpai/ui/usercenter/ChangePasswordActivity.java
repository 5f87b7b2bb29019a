/*
 * Lets a signed-in user change their password. The header's save button checks the three fields
 * and then calls doExchange, which sends the old and new passwords, each passed through
 * EncryptUtils.encodeMD5String, to the user/UpdatePassword route on a background AsyncTask. On
 * success the screen closes. Otherwise the server's error text is shown in a toast.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity{
	
	private AsyncTask<String,String,Map<String,Object>> task;
	private EditText etOldpsd,etnewpsd,etagainpsd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		ActivityManager.getInstance().addActivity(this);
		// The listener given to initHeader checks the fields in a fixed order (old, new, repeat,
		// then match) and returns at the first failure, focusing the field at fault so only one
		// toast appears per tap.
		initHeader(this, R.string.changepassword, R.string.btn_save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appending "" turns the Editable into a String, so an empty field gives length 0.
				if((etOldpsd.getText()+"").length() == 0){
					showToast("请输入旧密码");
					etOldpsd.requestFocus();
					return;
				}if((etnewpsd.getText()+"").length() == 0){
					showToast("请输入新密码");
					etnewpsd.requestFocus();
					return;
				}if((etagainpsd.getText()+"").length() == 0){
					showToast("请再次输入密码");
					etagainpsd.requestFocus();
					return;
				}if(!((etagainpsd.getText()+"").equals(etnewpsd.getText()+""))){
					showToast("两次输入的密码不一致");
					return;
				}
				doExchange();
			}
		});
		initView();
		
	}
	
	private void initView() {
		etOldpsd = (EditText)findViewById(R.id.oldpassword);
		etOldpsd.setTypeface(MyApplication.getInstanceTypeface());
		etnewpsd = (EditText)findViewById(R.id.newpassword);
		etnewpsd.setTypeface(MyApplication.getInstanceTypeface());
		etagainpsd = (EditText)findViewById(R.id.againpassword);
		etagainpsd.setTypeface(MyApplication.getInstanceTypeface());
	}
	
	private void doExchange(){
		// Both texts are read on the UI thread before the task starts, so doInBackground works
		// only on these final copies and never touches the views.
		final String etOldPsd = etOldpsd.getText().toString();
		final String etNewPsd = etnewpsd.getText().toString();
		task = new AsyncTask<String, String, Map<String, Object>>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("r", "user/UpdatePassword");
				map.put("oldpassword", EncryptUtils.encodeMD5String(etOldPsd));
				map.put("newpassword", EncryptUtils.encodeMD5String(etNewPsd));
				// A failed request is turned into a result map by errorString2map, so
				// onPostExecute always receives a map to read errorCode and errorStr from.
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0,map,null);
				} catch (Exception e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// errorCode is turned into a string before comparing, so a missing code becomes
				// "null" and counts as failure. Only "0" closes the screen.
				if("0".equals(result.get("errorCode")+"")){
					finish();
				}
				else{
					Toast.makeText(ChangePasswordActivity.this, result.get("errorStr")+"", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute("");
	}
}
