/*
 * Login screen. It reads the phone number and password and hands them to LoginController, which
 * validates them, calls the server and closes this screen with RESULT_OK on success. The screen
 * also opens registration and password reset. Taps on two side buttons are collected as an L/R
 * sequence, and the right sequence opens a hidden settings screen.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.HiddenSettingActivity;
import cn.com.zalrilia.lvpai.customview.MyTextView;

/**
 * 登陆
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etTel, etPsd;
	private MyTextView forget;
	private LoginController model;
	private  Button btnLeft, btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		etTel = (EditText) findViewById(R.id.tel);
		etTel.setTypeface(MyApplication.getInstanceTypeface());
		etPsd = (EditText) findViewById(R.id.pword);
		etPsd.setTypeface(MyApplication.getInstanceTypeface());
		forget = (MyTextView) findViewById(R.id.forget);
		Button btn = (Button) findViewById(R.id.regist);
		btn.setTypeface(MyApplication.getInstanceTypeface());
		btn = (Button) findViewById(R.id.commit);
		btn.setTypeface(MyApplication.getInstanceTypeface());
		
		btnLeft = (Button) findViewById(R.id.left);
		btnRight = (Button) findViewById(R.id.right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		// The controller keeps this activity so it can show its progress dialog and toasts and
		// finish the activity after a successful login. It has to exist before onCommit runs.
		model = new LoginController(this);
		forget.setOnClickListener(this);
	}

	private void initData() {
	}

	public void onBack(View v) {
		finish();
	}

	public void onRegist(View v) {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	public void onCommit(View v) {
		// Appending "" turns the Editable into a String. An empty field gives an empty string,
		// which the controller rejects before sending anything.
		String tel = etTel.getText() + "";
		String password = etPsd.getText() + "";
		model.doLogin(tel, password);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget:
			startActivity(new Intent(this, PasswordFindActivity.class));
			break;
			
		case R.id.left:
			// code starts as null, and string concatenation puts the text "null" before the first
			// letter. checkTheCode looks only at the ending, so that prefix never affects a match.
			code +="L";
			checkTheCode();
			break;
		case R.id.right:
			code +="R";
			checkTheCode();
			break;
		default:
			break;
		}
	}

	private String code;
	// 左右按钮点击序列匹配时打开隐藏设置
	private void checkTheCode() {
		// The string grows with every tap, and only its last eight letters count. For example,
		// taps L,L,R,R,L,R,R,L open the screen, and any further tap changes the ending until the
		// sequence is entered again.
		if(code != null && code.length()>=8 && code.endsWith("LLRRLRRL")){
			startActivity(new Intent(this, HiddenSettingActivity.class));
		}
	}

}
