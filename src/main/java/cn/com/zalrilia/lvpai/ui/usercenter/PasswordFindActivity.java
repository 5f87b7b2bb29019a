/*
 * Resets a forgotten password by phone number. The user first requests an SMS verification code,
 * then submits the phone, the code and a new password typed twice. onClick checks the fields in
 * order and starts getCode or doUpdate; each runs an AsyncTask that posts a route to
 * Constant.APPURL and handles the returned map on the UI thread. After a code request, MyCount
 * locks the code button for 60 seconds while it shows the seconds left. onDestroy cancels that
 * timer, and `task` holds whichever request was started last.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.CheckUtils;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class PasswordFindActivity extends BaseActivity implements View.OnClickListener {
	private EditText ettel,etcode,etnewpsd,etagainpsd;
	private Button btncode,btnsure;
	AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Created on each code request; stays null until the first one.
	 */
	private MyCount count;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_find);
		ActivityManager.getInstance().addActivity(this);
		initHeader(this,R.string.find_password);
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
		btnsure  = (Button) findViewById(R.id.commit);
		btnsure.setOnClickListener(this);
	}

	private void initData() {
		
	}
	
	
	//后退
	public void onBack(View view){
		this.finish();
	}

	//操作
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			if(("" + ettel.getText()).length()==0){
				showToast("请输入手机号！");
			}else{
				// A code is requested only for a non-empty number that passes
				// CheckUtils.isMobileNO.
				if(!CheckUtils.isMobileNO(""+ettel.getText())){
					showToast("请输入正确的手机号！");
				}else{
					getCode(""+ettel.getText());
					// The button is disabled and dimmed to alpha 120 of 255 until MyCount.onFinish
					// restores it.
					btncode.setClickable(false);
					// mutate() gives this button its own drawable state, so the alpha change does
					// not spread to other views that share the same background.
					btncode.getBackground().mutate().setAlpha(120);
					// 60000 ms in total with a tick every 1000 ms; each tick relabels the button
					// with the whole seconds remaining.
					count = new MyCount(60000, 1000);
					count.start();
				}
			}	
			break;
		case R.id.commit:
			// Checks run in order: phone present, phone valid, code, new password, repeat. The
			// first failure shows its message and focuses that field.
			if(("" + ettel.getText()).length()==0){
				showToast("请输入手机号！");
				ettel.requestFocus();
			}else{
				if(!CheckUtils.isMobileNO(""+ettel.getText())){
					showToast("请输入正确的手机号！");
					ettel.requestFocus();
				}else{
					if(("" + etcode.getText()).length()==0){
						showToast("请输入验证码！");
						etcode.requestFocus();
					}else{
						if(("" + etnewpsd.getText()).length()==0){
							showToast("请输入新密码！");
							etnewpsd.requestFocus();
						}else{
							if(("" + etagainpsd.getText()).length()==0){
								showToast("请输入新密码！");
								etagainpsd.requestFocus();
							}else{
								// The update is sent only when both password entries match exactly
								// as text.
								if(!(""+etagainpsd.getText()).equals(""+etnewpsd.getText())){
									showToast("两次输入的密码不一致！");
								}else{
									doUpdate();
								}
							}
						}
					}
				} 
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
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "user/ResetPassword");
				map.put("telephone", ""+ettel.getText());
				map.put("verifycode", ""+etcode.getText());
				// The new password goes through EncryptUtils.encodeMD5String before sending; the
				// phone and code are sent as typed.
				map.put("newpassword", EncryptUtils.encodeMD5String(""+etnewpsd.getText()));

				Map<String, Object> realDatas;
				try {
					realDatas = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (JsonTransformException e) {
					realDatas = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return realDatas;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// On success the screen closes so the user can log in with the new password;
				// otherwise the server's errorStr is shown and the form stays.
				if (("0").equals("" + result.get("errorCode"))) {
					showToast("修改成功，赶紧使用新密码登录吧！");
					finish();
				} else {
					showToast("" + result.get("errorStr"));
				}

			}
		};

		task.execute("");
	}
	
	/***
	 * 获得验证码
	 */
	public void getCode(final String tel) {
		
		task = new AsyncTask<String, String, Map<String, Object>>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "smsverify/SendVerifyCode");
				map.put("telephone", tel);

				Map<String, Object> realDatas;
				try {
					realDatas = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (JsonTransformException e) {
					realDatas = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return realDatas;
			}
			
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Both branches show the server's errorStr, so that text is the only feedback for
				// success or failure.
				if ("0".equals(""+result.get("errorCode"))) {
					showToast("" + result.get("errorStr"));
				}else{
					showToast("" + result.get("errorStr"));
				}
			};
			
		};
		
		task.execute("");
	}

	@Override
	protected void onDestroy() {
		if (count != null) {
			// Cancelling stops onTick and onFinish from touching the button after the activity is
			// destroyed.
			count.cancel();
		}
		super.onDestroy();
	}

	//------------------------------------------------------------------------------
	// 倒计时，定义为内部类（也可在activity中继承CountDowntimer实现）
    class MyCount extends CountDownTimer {
     public MyCount(long millisInFuture, long countDownInterval) {
      // 传进来的参数依次是总时间，通知时间的间隔
      super(millisInFuture, countDownInterval);
     }
 
     @Override
     public void onFinish() {// 计时完毕
      // Restores the original label, full alpha 255 and clickability, undoing what onClick set.
      btncode.setText("获取验证码");
      btncode.getBackground().mutate().setAlpha(255);
      btncode.setClickable(true);
     }
 
     @Override
     public void onTick(long millisUntilFinished) {// 计时的过程显示
      // Integer division truncates, e.g. 42500 ms left shows "42秒".
      btncode.setText(millisUntilFinished / 1000 + "秒");
     }
    }
}
