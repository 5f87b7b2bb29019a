/*
 * Provides a hidden screen for switching between the normal and test server settings. It reads the
 * saved "url" preference into a radio group, and on commit stores the choice and calls the
 * application's exit.
 */
package cn.com.zalrilia.lvpai.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;

public class HiddenSettingActivity extends Activity implements View.OnClickListener {

	private RadioGroup group;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_setting);
		MyApplication.getInstance().addActivity(this);
		initView();
		// initView must run first because initData checks a button on group.
		initData();
	}

	private void initView(){
		group = (RadioGroup) findViewById(R.id.setting);
		btnCommit = (Button) findViewById(R.id.commit);
		btnCommit.setTypeface(MyApplication.getInstanceTypeface());
		btnCommit.setOnClickListener(this);
	}

	private void initData(){
		String url = UserInfoUtils.getPreferencesData(getApplicationContext(), "url");
		// A missing preference counts as normal; any value other than "normal" selects the test
		// button.
		if(url == null || url.equals("normal")){
			group.check(R.id.normal);
		} else {
			group.check(R.id.test);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commit:
				// -1 means no button is checked, so nothing is saved and the app keeps running.
				if(group.getCheckedRadioButtonId() != -1){
					if (group.getCheckedRadioButtonId() == R.id.test) {
						UserInfoUtils.setPreferencesData(getApplication(),"url","test");
					} else if (group.getCheckedRadioButtonId() == R.id.normal) {
						UserInfoUtils.setPreferencesData(getApplication(),"url", "normal");
					}
					MyApplication.getInstance().exit();
				}
				break;

			default:
				break;
		}
	}
}
