/*
 * Activity that shows the foreign_lvpai layout and registers itself through MyApplication's
 * addActivity.
 */
package cn.com.zalrilia.lvpai.foreign;

import android.os.Bundle;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.MyApplication;

public class ForeignLvpaiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foreign_lvpai);
		MyApplication.getInstance().addActivity(this);
	}
}
