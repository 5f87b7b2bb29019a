/*
 * An activity built on BaseActivity whose onCreate only calls the base class, setting up no layout
 * or fragment of its own.
 */
package cn.com.zalrilia.lvpai.main;

import android.os.Bundle;

import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.UserFragment;

public class UserActivity extends BaseActivity {

	private UserFragment userFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		userFragment = new UserFragment();
	}

}
