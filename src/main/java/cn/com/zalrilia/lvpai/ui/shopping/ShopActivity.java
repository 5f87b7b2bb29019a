/*
 * Hosts the shopping screen: it registers itself with the shared ActivityManager and then places a
 * ShoppingFragment, with an isvisible flag set to true, into content_frame.
 */
package cn.com.zalrilia.lvpai.ui.shopping;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;

public class ShopActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		ActivityManager.getInstance().addActivity(this);
		ShoppingFragment shoppingFragment = new ShoppingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isvisible", true);
		shoppingFragment.setArguments(bundle);
		// replace swaps out whatever fragment already sits in content_frame instead of adding a
		// second one on top.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, shoppingFragment).commit();
	}
}
