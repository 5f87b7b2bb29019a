/*
 * Shows a paged, searchable list of stores and lets the user pick one. When there is no keyword,
 * the list is ordered by distance from the device. onCreate reads the launch extras, builds the
 * list, then starts a location fix. A good fix, a failed fix and the 12-second timeout in run each
 * end in initData(false), which loads page one with or without coordinates. Pulling down reloads
 * page one and pulling up appends the next page, with page tracking the last page loaded. The
 * picked store is either returned to the caller or bound to a user through a user/update request,
 * depending on the bind extra and the launch action.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ShopsAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.global.Utils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopsActivity extends BaseActivity implements
		AMapLocationListener, Runnable {

	private static final String TAG = "ShopsActivity";
	private EditText txt_search;
	private InputMethodManager inputMethodManager;
	private PullToRefreshListView listView;
	private ShopsAdapter adapter;
	/**
	 * 当前页数
	 */
	private int page;
	/**
	 * Rows asked for per store/list request, sent as the size parameter.
	 */
	private final int size = 10;
	/**
	 * Latest request of any kind; initData and doBindShop overwrite it without cancelling one
	 * still running.
	 */
	AsyncTask<String, String, Map<String, Object>> task;

	/**
	 * Search text captured on editor actions; when non-empty it replaces distance ordering with a
	 * keyword query, and it stays in effect for later pull-to-refresh loads.
	 */
	private String searchInfo;

	/**
	 * Store id from the caller, marked as selected in the adapter once the list is built.
	 */
	private String storeSelected;

	/**
	 * When equal to "order", initView retitles the screen, hides the confirm button and turns off
	 * selection marks.
	 */
	private String mark;

	/**
	 * Set only by a successful fix in mHandler; run checks it to tell whether the timeout came
	 * before any fix.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private AMapLocationClient aMapLocManager = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Carries only the timeout callback (this activity's run); location results go through
	 * mHandler instead.
	 */
	private Handler handler = new Handler();
	/**
	 * User id from the bind extra; when set, onFinish binds the selected store to this user
	 * instead of returning it.
	 */
	private String tag;
	private String mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		ActivityManager.getInstance().addActivity(this);
		storeSelected = getIntent().getStringExtra("storeSelected");
		mark = getIntent().getStringExtra("mark");
		mAction = getIntent().getAction();
		tag = getIntent().getStringExtra("bind");
		initHeader(this, R.string.regist_shop_name);
		initView();
		// Location starts after initView because its callbacks call initData, which needs listView
		// and adapter.
		getLocation();
	}

	private void initView() {
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setHint(R.string.hint_search_shop);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// searchInfo is updated on every editor action, even one that starts no search, so
				// a later pull-to-refresh uses the current text.
				searchInfo = txt_search.getText().toString();
				// Only the IME search action or an Enter key event starts a search; other actions
				// return false and keep the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					inputMethodManager.hideSoftInputFromWindow(
							txt_search.getWindowToken(), 0);
					initData(false);
					handled = true;
				}
				return handled;
			}
		});

		MyTextView tvTitle = (MyTextView) findViewById(R.id.title);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ShopsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A shown header means a pull-down, which reloads from page one; otherwise the
				// footer is pulled and the next page is appended.
				if (refreshView.isHeaderShown()) {
					initData(false);
				} else {
					initData(true);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				String label = DateUtils.formatDateTime(ShopsActivity.this,
						System.currentTimeMillis(), 131584);
				// At the top of the list the labels read as refresh, elsewhere as load-more, each
				// with the current formatted time appended to the last-time label.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ label);
				}
			}

		});

		adapter.setSelectedItem(storeSelected);
		if ("order".equals(mark)) {
			tvTitle.setText("附近门店");
			findViewById(R.id.login).setVisibility(View.INVISIBLE);
			adapter.showSelected(false);
		} else {
			findViewById(R.id.login).setVisibility(View.VISIBLE);
			adapter.showSelected(true);
		}

		// This runs after the mark check, so BindFromSetting shows the confirm button and
		// selection marks even when mark is "order".
		if (mAction != null && mAction.equals("BindFromSetting")) {
			Button login = (Button) findViewById(R.id.login);
			login.setVisibility(View.VISIBLE);
			adapter.showSelected(true);

			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// -1 is treated as no selection, so the bind request is sent only once a store
					// is picked.
					if (adapter.getSelectItemId() == -1) {
						showToast("请选择门店");
					} else {
						// This path binds for the stored logged-in user, while onFinish binds for
						// the user id from the bind extra.
						doBindShop(UserInfoUtils.getLoginInfo(
								MyApplication.getInstance()
										.getApplicationContext()).getUserid());
					}
				}
			});
		}
	}

	private void getLocation() {
		aMapLocManager = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位监听
		aMapLocManager.setLocationListener(this);
		// 设置是否需要显示地址信息
		locationOption.setNeedAddress(true);
		// 设置是否优先返回GPS定位结果
		locationOption.setGpsFirst(true);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000);
		// 设置定位参数
		aMapLocManager.setLocationOption(locationOption);
		// The progress shown here is dismissed by whichever location message or timeout arrives
		// first.
		showProgress();
		aMapLocManager.startLocation(); // 开始定位
		mHandler.sendEmptyMessage(Utils.MSG_LOCATION_START);
		// The timeout is posted on a separate handler and is removed on a failure or at destroy.
		// It still fires after a fix, but then it only dismisses the progress dialog.
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位

	}

	/**
	 * Receives the messages built in getLocation and onLocationChanged; the finish and failure
	 * cases each stop the client and load page one, with or without the fix.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case Utils.MSG_LOCATION_START:
				Log.i(TAG, "正在定位...");
				break;
			case Utils.MSG_LOCATION_FINISH:
				dismissProgress();
				aMapLocation = (AMapLocation) msg.obj;
				String result = Utils.getLocationStr(aMapLocation);
				// Stopping after the first good fix keeps the two-second interval from loading the
				// list again.
				aMapLocManager.stopLocation();
				Log.i(TAG, result);
				initData(false);

				break;
			case Utils.MSG_LOCATION_STOP:
				dismissProgress();
				Log.i(TAG, "定位停止");
				break;
			case Utils.MSG_LOCATION_FAILED:
				dismissProgress();
				// Removing the timeout keeps run, which would see no fix, from loading page one a
				// second time after this branch already did.
				handler.removeCallbacks(ShopsActivity.this);
				if (aMapLocManager != null) {
					aMapLocManager.stopLocation();
				}
				initData(false);
				Log.i(TAG, "定位失败");
				break;
			}

		}
	};

	private void initData(final  boolean  more) {
		 // page + 1 for a pull-up, 1 otherwise; e.g. after two pages have loaded, page is 2 and a
		 // pull-up asks for page 3.
		 int pageNum = more?(page + 1):1;
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// Only a fresh load shows the dialog; a pull-up relies on the list's own
					// loading footer.
					if (!more) {
						showProgress();
					}
				} catch (Exception ex) {

				}
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("r", "store/list");
				param.put("page", pageNum);
				param.put("size", size);
				// A keyword query carries no ordering or coordinates; otherwise distance ordering
				// is asked for, with coordinates only if a fix was kept.
				if (!StringUtils.isEmpty(searchInfo)) {
					param.put("keyword", searchInfo);
				} else {
					param.put("order", "distance");
					param.put("isreverse", "0");
					if (aMapLocation != null) {
						param.put("latbaiduhere", aMapLocation.getLatitude());
						param.put("lngbaiduhere", aMapLocation.getLongitude());
					}
				}

				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, param, null);
				} catch (JsonTransformException ex) {
					result = ErrorToastUtils.errorString2map(ex.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				try {
					if (!more) {
						dismissProgress();
					}
				} catch (Exception ex) {

				}finally{
					// The finally block resets the pull indicator and applies the result even if
					// dismissing the dialog throws.
					listView.onRefreshComplete();
					if ("0".equals("" + result.get("errorCode"))) {
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) result
								.get("results");
						if (more) {
							adapter.addData(dataList);
							// page advances only after a successful load, so a failed pull-up asks
							// for the same page next time.
							page = pageNum;
						} else {
							adapter.setData(dataList);
							// A fresh load replaces all rows, so the page count restarts at 1.
							page = 1;
						}
					} else {
						showToast("" + result.get("errorStr"));
					}
				}

			}
		};
		task.execute("");
	}

	/**
	 * With no bind extra, the selected row is wrapped in Definedtypes and returned as the "shop"
	 * extra with RESULT_OK. With one, the store is bound to that user id, and the activity
	 * finishes when the request returns.
	 */
	public void onFinish(View v) {
		if (adapter.getSelectItemId() == -1) {
			showToast("请选择注册门店");
		} else {
			if (StringUtils.isEmpty(tag)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Definedtypes type = new Definedtypes(adapter.getSelectedItem());
				bundle.putSerializable("shop", type);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				doBindShop(tag);
			}

		}
	}

	private void doBindShop(final String userID) {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("r", "user/update");
				param.put("id", userID);
				// The selection is read on the background thread; both callers start this only
				// after checking that a store is selected.
				param.put("storeSelected", adapter.getSelectedItem().get("id"));

				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, param, null);
				} catch (Exception ex) {
					result = ErrorToastUtils.errorString2map(ex.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();

				// A null result skips the toast but still reaches finish.
				if (result != null) {
					if (!"0".equals("" + result.get("errorCode"))) {
						ToastUtil.show("" + result.get("errorStr"));
					}
				}
				// finish runs whatever the outcome, so a failed bind shows its message and still
				// closes the screen.
				finish();
			}
		};

		task.execute("");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing destroys and nulls the location client; getLocation, the only place here that
		// creates it, runs only from onCreate.
		stopLocation();
	}

	private void stopLocation() {
		dismissProgress();
		// The null check means a second call, such as from onDestroy after onPause, only dismisses
		// the dialog.
		if (aMapLocManager != null) {
			aMapLocManager.stopLocation();
			aMapLocManager.onDestroy();
			aMapLocManager = null;
			locationOption = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout keeps run from loading data after the activity is
		// destroyed.
		handler.removeCallbacks(this);
		stopLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Called by the location client; it only builds a message, so state changes and list
		// loading happen in mHandler.
		Message msg = mHandler.obtainMessage();
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			msg.obj = aMapLocation;
			msg.what = Utils.MSG_LOCATION_FINISH;
		} else {
			// A null or failed location still loads the list through message 3, just without
			// coordinates.
			msg.what = Utils.MSG_LOCATION_FAILED;
		}
		mHandler.sendMessage(msg);

	}

	@Override
	public void run() {
		dismissProgress();
		if (aMapLocation == null) {
			if (aMapLocManager != null) {
				aMapLocManager.stopLocation();
			}
			initData(false);
		}

	}
}
