/*
 * Hosts the photographs list: initView puts a PhotographsFragment built from the adType and
 * adValue extras into content_frame with a fade transition, and the other lifecycle hooks do
 * nothing.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;

public class PhotographsActivity extends BaseFragmentActivity {
	private String adType;
	private String adValue;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_photographs;
	}

	@Override
	protected int getFragmentContentId() {
		return R.id.content_frame;
	}

	@Override
	public void initView() {
		adType = getIntent().getStringExtra("adType");
		adValue = getIntent().getStringExtra("adValue");
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_frame, PhotographsFragment.newInstance(adType,adValue));
		transaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void initData() {

	}

	/**
	 * Empty and without a call to super, so nothing is written into outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
