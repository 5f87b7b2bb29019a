/*
 * Shows the "我的消息" screen. It inflates the message layout, registers the activity with the
 * application, and closes when onBack is called. The list, toggle and adapter fields are declared
 * but never assigned in this class.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

/**
 * 我的消息
 *
 */
public class MessageActivity extends BaseActivity {	
	private PullToRefreshListView listView;
	private ToggleButton tbEdit;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		
	}

	private void initData() {

	}

	//返回上一页
	public void onBack(View v) {
		finish();
	}
}
