/*
 * Runs the app's bottom-tab home screen. onCreate stores screen metrics in MyApplication,
 * registers for push, builds one tab per MainTab value and schedules an update check. A tap sets
 * clickedTabIndex, then setCurrentTab and setTabView switch and recolor the tabs, but tabs 2 and 4
 * first require a stored login. A LOGIN_SUCCESS broadcast replays the gated tap, held in
 * pendingTabIndex until onResume when fragment state is saved. A MainEvent whose what is 1 swaps
 * in server-supplied TabIcons and reveals fl_layout.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.MainEvent;
import cn.com.zalrilia.lvpai.bean.TabIcon;
import cn.com.zalrilia.lvpai.bean.TabIcons;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.DoubleClickExitHelper;
import cn.com.zalrilia.lvpai.util.ImageUtils;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.util.UpdateManager;
import cn.com.zalrilia.lvpai.widget.MyFragmentTabHost;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set up in initView from onCreate; every tab method, including onResume and the event
	 * handler, reads it.
	 */
	private MyFragmentTabHost tabhost;

	private DoubleClickExitHelper mDoubleClickExit;
	/**
	 * Index of the last tapped tab. It is the default target for a login-success broadcast and is
	 * logged in onActivityResult.
	 */
	private int clickedTabIndex;
	/**
	 * -1 means no click is waiting. receiveBroadCast sets it while fragment state is saved, and
	 * onResume consumes it.
	 */
	private int pendingTabIndex = -1;// 登录后待点的tab
	/**
	 * Written only by setTabView for the highlighted tab. onResume switches back to it, so
	 * returning from another screen restores the tab that was shown.
	 */
	private int previousTabIndex;// 上一次选中的tab索引
	/**
	 * Cleared by the first MainEvent with icons. While true, setTabView keeps the built-in
	 * resource icons.
	 */
	private boolean isDefaultTab = true;// 是否是默认菜单
	private TabIcons tabIcons;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		mDoubleClickExit = new DoubleClickExitHelper(this);
		// Paired with unregister in onDestroy; until then EventBus delivers MainEvent posts to
		// onEventMainThread.
		EventBus.getDefault().register(this);

		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOGIN_SUCCESS); // 只有持有相同的action的接受者才能接收此广播
		// 接受广播
		registerReceiver(mReceiver, filter);

		ActivityManager.getInstance().addActivity(this);
		// 获取默认配置
		DisplayMetrics outMetrics = UIHelper.getMetrics(this);
		MyApplication.screenWidth = outMetrics.widthPixels;
		MyApplication.screenHeight = outMetrics.heightPixels;
		MyApplication.density = outMetrics.density;
		MyApplication.groupItemWidth = UIHelper.getGridItemWidth(this, 2, 8, 8, 8);
		// Height is two item widths stacked plus fixed 96dp and 10dp amounts converted to pixels.
		MyApplication.groupViewPagerHeight = MyApplication.groupItemWidth * 2 + DisplayUtil.dip2px(this, 96.0F)
				+ DisplayUtil.dip2px(this, 10.0F);

		initXinge();
		// initView creates tabhost, so it must run before any code that touches the tabs.
		initView();

		checkUpdate();
	}
	/**
	 * Used both by the intent filter and by the check in onReceive, so senders must use exactly
	 * this action.
	 */
	public static final String LOGIN_SUCCESS = "cn.com.zalrilia.lvpai.ui.main.loginsuccess";

	/**
	 * A login-success broadcast re-clicks a tab. With no "clickIndex" extra (-1), it re-clicks
	 * clickedTabIndex, the gated tab whose tap opened the login.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(LOGIN_SUCCESS)) {
				int clickIndex = intent.getIntExtra("clickIndex", -1);
				if (clickIndex != -1) {
					receiveBroadCast(clickIndex);
				} else {
					receiveBroadCast(clickedTabIndex);
				}
			}
		}
	};

	/**
	 * The click is posted to this thread's looper rather than run inline. performClick goes
	 * through the tab's own listener, so tabs 2 and 4 re-check the stored login. While the
	 * screen is stopped (under the login) the tab can't switch, so the click waits for onResume.
	 */
	public void receiveBroadCast(final int tabIndex) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				clickedTabIndex = tabIndex;
				if (getSupportFragmentManager().isStateSaved()) {
					pendingTabIndex = tabIndex;
					return;
				}
				// The index is a child position in the tab widget. A value outside the tab count
				// gives a null child and this call throws.
				tabhost.getTabWidget().getChildAt(clickedTabIndex).performClick();
			}
		});
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		fl_layout = (FrameLayout) findViewById(R.id.fl_layout);
		// Starts hidden; onEventMainThread slides it in the first time a MainEvent arrives.
		fl_layout.setVisibility(View.GONE);

		tabhost = (MyFragmentTabHost) findViewById(R.id.tabhost);
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// setShowDividers exists only from API 11, so older devices skip it. 0 turns dividers off.
		if (Build.VERSION.SDK_INT > 10) {
			tabhost.getTabWidget().setShowDividers(0);
		}
		initDefaultPage();
	}

	/**
	 * 显示第一个默认tab
	 */
	private void initDefaultPage() {
		initTabs();
		// Tab 0 is made current before setTabView, so the highlight and previousTabIndex both
		// point at it.
		tabhost.setCurrentTab(0);
		setTabView();
	}

	/**
	 * 初始化好tabs
	 */
	private void initTabs() {
		final MainTab[] tabs = MainTab.values();
		final int size = tabs.length;
		for (int i = 0; i < size; i++) {
			final int index = i;
			MainTab mainTab = tabs[i];
			// The MainTab tag also lets getCurrentFragment find this tab's fragment later.
			TabHost.TabSpec tab = tabhost.newTabSpec(mainTab.getTag());
			View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);

			ImageView iv_icon = (ImageView) indicator.findViewById(R.id.iv_icon);
			TextView title = (TextView) indicator.findViewById(R.id.tab_title);
			title.setVisibility(View.VISIBLE);
			iv_icon.setImageResource(mainTab.getResIcon());
			if (mainTab.getResName() != 0) {
				title.setText(getString(mainTab.getResName()));
			}
			// The tab at index 2 shows only its icon.
			if (i == 2) {
				title.setVisibility(View.GONE);
			}
			tab.setIndicator(indicator);
			// The blank view is a placeholder; the page shown comes from the class given to
			// addTab.
			tab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});
			tabhost.addTab(tab, mainTab.getClz(), null);

			// Logged in means a non-empty user id other than "0". Otherwise the tab is not
			// switched, clickedTabIndex keeps the tapped tab, and login opens with "fromMain".
			if (i == 2 || i == 4) {
				// This listener replaces the widget's own tab switching, so a tap changes tabs
				// only through setCurrentTab inside it.
				tabhost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickedTabIndex = index;
						UIHelper.HxLog("currentindex:" + clickedTabIndex);
						UserInfoResult userInfo = UserInfoUtils.getLoginInfo(MainActivity.this);
						if (userInfo != null && !StringUtils.isEmpty(userInfo.getUserid())
								&& !userInfo.getUserid().equals("0")) {// 登陆
							tabhost.setCurrentTab(index);
							setTabView();

						} else {// 去登录
							UIHelper.startActivity(MainActivity.this, LoginActivity.class, "fromMain");
						}
					}
				});
			} else {
				// Ungated tabs switch at once and recolor through setTabView.
				tabhost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickedTabIndex = index;
						tabhost.setCurrentTab(index);
						setTabView();
					}
				});
			}
		}
	}

	/**
	 * 初始化信鸽推送
	 */
	Message pushMessage = null;

	/**
	 * One Message is obtained up front, and either callback sends it to HandlerExtension, which
	 * uploads the device token. Only the success path fills obj, and handleMessage does not read
	 * obj.
	 */
	private void initXinge() {
		Handler handler = new HandlerExtension(this);
		pushMessage = handler.obtainMessage();
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

			@Override
			public void onSuccess(Object arg0, int arg1) {
				pushMessage.obj = "+++ register push sucess. token:" + arg0;
				pushMessage.sendToTarget();
			}

			@Override
			public void onFail(Object arg0, int arg1, String arg2) {
				pushMessage.sendToTarget();
			}
		});
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		String path = "";
		// An empty path is saved under "patchpathInfo" before the update check is queued.
		SharedPreferencesUtils.saveString(this, "patchpathInfo", path);
		Handler handler = new Handler();
		// UpdateManager runs 200 ms later on this thread's looper, after onCreate has finished.
		handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new UpdateManager(MainActivity.this, MainActivity.this, false).checkUpdate();
					}
				}, 200);
	}

	private FrameLayout fl_layout;

	/**
	 * Marks only the current tab selected, colors its title with top_bg and records it in
	 * previousTabIndex; all other titles get text_color. The server icons are applied after this
	 * loop because setTabIconImg reads each child's selected state.
	 */
	private void setTabView() {
		/*
		 * 修改tab显示效果
		 */
		int count = tabhost.getTabWidget().getTabCount();
		for (int i = 0; i < count; i++) {
			View v = tabhost.getTabWidget().getChildAt(i);
			TextView textView = ((TextView) v.findViewById(R.id.tab_title));
			ImageView view = (ImageView) v.findViewById(R.id.iv_icon);
			if (i == tabhost.getCurrentTab()) {
				v.setSelected(true);
				textView.setTextColor(getResources().getColor(R.color.top_bg));
				previousTabIndex = i;

			} else {
				v.setSelected(false);
				textView.setTextColor(getResources().getColor(R.color.text_color));
			}
		}
		if (!isDefaultTab && tabIcons != null) {
			setTabIconImg(tabIcons.getHomeTabIcon());
			setTabIconImg(tabIcons.getTimerTabIcon());
			setTabIconImg(tabIcons.getCartTabIcon());
			setTabIconImg(tabIcons.getOrderTabIcon());
			setTabIconImg(tabIcons.getMyTabIcon());

		}
	}

	/**
	 * 获取当前Fragment
	 * 
	 * @return
	 */
	private Fragment getCurrentFragment() {
		// Looks the fragment up by the current tab's tag, the same tag given to newTabSpec in
		// initTabs.
		return getSupportFragmentManager().findFragmentByTag(tabhost.getCurrentTabTag());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent when the activity is reused.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restores the last highlighted tab first, then replays any click that arrived while state
		// was saved.
		tabhost.setCurrentTab(previousTabIndex);
		if (pendingTabIndex != -1) {
			receiveBroadCast(pendingTabIndex);
			// Cleared at once; the replayed click runs later from the posted runnable.
			pendingTabIndex = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyApplication.getInstance().getPackageName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XGPushManager.onActivityStoped(this);
		// Drops the image loader's memory cache once the screen is no longer visible.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mReceiver);
		// Closes every activity held by ActivityManager, including this one, which was added in
		// onCreate.
		ActivityManager.getInstance().finishAllActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded, and they go to the fragment of the tab now
		// showing.
		if (resultCode == RESULT_OK) {
			UIHelper.HxLog("当前在：" + clickedTabIndex);
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Nothing is written to outState and super is not called, so no saved state is produced here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Holds the activity only weakly and is created on the main thread in initXinge. handleMessage
	 * reads the push token and posts it with the device model to Constant.APPURL as
	 * "device/update" on a background thread. An exception is turned into a result map from its
	 * message.
	 */
	private static class HandlerExtension extends Handler {
		WeakReference<MainActivity> mActivity;

		HandlerExtension(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new MainActivity();
			}
			if (msg != null) {
				final String deviceToken = XGPushConfig.getToken(MyApplication.getInstance());
				AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> result;
						Map<String, Object> requestMap = new HashMap<String, Object>();
						requestMap.put("r", "device/update");
						requestMap.put("devicetoken", deviceToken);
						requestMap.put("deviceinfo", android.os.Build.MODEL);
						try {
							result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, requestMap, null);
						} catch (Exception e) {
							result = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						MainActivity owner = mActivity.get();
						// errorCode is joined with "", so a missing code gives "null", which is
						// not "0", and a toast is shown. A toast is shown only while the activity
						// is still reachable.
						if (owner != null && !"0".equals(result.get("errorCode") + "")) {
							Toast.makeText(owner, result.get("errorStr") + "", Toast.LENGTH_SHORT).show();
						}
					}
				};
				task.execute("");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper's return value decides whether the back press is consumed; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mDoubleClickExit.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe
	public void onEventMainThread(MainEvent event) {
		if (event != null && event.getMessage() != null) {
			// Only what == 1 carries TabIcons in obj. Any other message with a non-null Message
			// just reveals fl_layout.
			if (event.getMessage().what == 1) {
				isDefaultTab = false;
				tabIcons = (TabIcons) event.getMessage().obj;
				// Jumps back to tab 0 so the new icons are applied with the first tab selected.
				tabhost.setCurrentTab(0);
				setTabView();
			}
			// The slide-in runs once; later events find the layout visible and skip it.
			if (fl_layout.getVisibility() == View.GONE) {// 显示动画
				fl_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
				fl_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * getTabIndex picks the tab child. An empty text hides the title, and the default text color
	 * is then replaced by the high color when the tab is selected. The image loads asynchronously
	 * and is set when it finishes.
	 */
	@SuppressWarnings("deprecation")
	private void setTabIconImg(TabIcon tabIconImg) {
		if (tabIconImg != null) {

			View v = tabhost.getTabWidget().getChildAt(tabIconImg.getTabIndex());
			final TextView textView = ((TextView) v.findViewById(R.id.tab_title));
			final ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			// 显示文字
			if (StringUtils.isEmpty(tabIconImg.getShowText())) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText(tabIconImg.getShowText());
			// 修改文字颜色
			textView.setTextColor(Color.parseColor(StringUtils.toString(tabIconImg.getDefaultTextColor())));
			// 按选中状态设置文字颜色和图标
			if (v.isSelected()) {
				textView.setTextColor(Color.parseColor(StringUtils.toString(tabIconImg.getHighTextColor())));
				ImageLoader.getInstance().loadImage(tabIconImg.getHighImg(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						try {
							int bitmapWidth = bitmap.getWidth();
							// The bitmap width is scaled by screenWidth/720. For example, a 90px
							// bitmap on a 1080px screen gives 720/1080 ≈ 0.667 and 90 / 0.667 =
							// 135px, and the cast truncates.
							float screenIndex = 720.0F / MyApplication.screenWidth;
							int with = (int) (bitmapWidth / screenIndex);
							iv_icon.setImageBitmap(ImageUtils.resizeImageByWidth(bitmap, with));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

			} else {
				textView.setTextColor(Color.parseColor(StringUtils.toString(tabIconImg.getDefaultTextColor())));
				// Unselected tabs load the default image and scale it the same way as the selected
				// branch.
				ImageLoader.getInstance().loadImage(tabIconImg.getDefaultImg(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						try {
							int bitmapWidth = bitmap.getWidth();
							float screenIndex = 720.0F / MyApplication.screenWidth;
							int with = (int) (bitmapWidth / screenIndex);
							iv_icon.setImageBitmap(ImageUtils.resizeImageByWidth(bitmap, with));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			}

		}
	}
}
