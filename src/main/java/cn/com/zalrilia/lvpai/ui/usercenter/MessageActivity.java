/*
 * Message screen that inflates its layout and registers itself with ActivityManager alongside the
 * app's other activities. onBack closes it.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.MessageAdapter;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

public class MessageActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	private MessageAdapter adapter ;
	private ToggleButton tbEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
	}

	private void initData() {
	}
	
	/**
	 * A public method taking a View, usable as a click handler. It only finishes this activity.
	 */
	public void onBack(View v){
		this.finish();
	}

}
