/*
 * Lets the user choose between the "test" and "normal" values stored under the preference key
 * "url", then calls MyApplication's exit after saving.
 */
package cn.com.zalrilia.lvpai.commom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;

/**
 * 隐藏的设置页面，主要用于修改App访问的网络接口，用test和normal两个选项
 */
public class HiddenSettingActivity extends Activity implements View.OnClickListener {
	private RadioGroup group;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_setting);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.setting);
		btnCommit = (Button) findViewById(R.id.commit);
		btnCommit.setTypeface(MyApplication.getInstanceTypeface());
		btnCommit.setOnClickListener(this);
	}

	private void initData() {
		String url = UserInfoUtils.getPreferencesData(
				getApplicationContext(), "url");
		// A missing value or "normal" checks the normal button; any other stored text, such as
		// "test", checks the test button.
		if (url != null && !url.equals("normal")) {
			group.check(R.id.test);
		} else {
			group.check(R.id.normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// -1 means no button is checked, in which case nothing is saved and exit is not
			// called.
			if (group.getCheckedRadioButtonId() != -1) {
				if (group.getCheckedRadioButtonId() == R.id.test) {
					UserInfoUtils.setPreferencesData(getApplication(), "url",
							"test");
				} else if (group.getCheckedRadioButtonId() == R.id.normal) {
					UserInfoUtils.setPreferencesData(getApplication(), "url",
							"normal");
				}
				// Exit runs only after either choice has been written, so the new value is already
				// stored when it is called.
				MyApplication.getInstance().exit(getApplicationContext());
			}
			break;
		default:
			break;
		}
	}

}
