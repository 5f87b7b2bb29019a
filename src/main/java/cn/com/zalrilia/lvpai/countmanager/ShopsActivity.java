/*
 * Lists nearby stores for choosing a registration store, or only shows them when the Intent's mark
 * is "order". On create it shows a dialog and asks for a location. The first non-null fix, or the
 * 12-second timeout in run, loads page 1, with coordinates only if a fix arrived. Pulling down
 * reloads page 1 and pulling up appends the next page. onFinish returns the adapter's selected
 * item, wrapped in Definedtypes under "shop", with RESULT_OK. stopLocation releases the location
 * manager on the first fix, on timeout or on pause.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号注册，附近门店列表
 *
 */
public class ShopsActivity extends BaseActivity implements AMapLocationListener,Runnable{

	/**
	 * The last page loaded successfully. It changes only on success, so a failed load-more asks
	 * for the same page number again.
	 */
	private int page;
	/**
	 * Items requested per page.
	 */
	private final int size=10;
	private ShopsAdapter adapter;
	AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;// 加载动画
	private MyTextView tvTitle;
	private PullToRefreshListView listView;
	private String mark;//标识
	/**
	 * Store id from RegistActivity, passed to the adapter so that item starts selected; it may be
	 * null.
	 */
	private String storeSelected;//默认选中项

	/**以下是定位相关**/
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		storeSelected=getIntent().getStringExtra("storeSelected");
		mark=getIntent().getStringExtra("mark");
		initView();
		getLocation();
	}
	private void initView(){
		tvTitle=(MyTextView)findViewById(R.id.title);
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		// BOTH enables the header pull (reload) and the footer pull (load more).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new ShopsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {// 下拉
					initData(false);
				} else {// 上拉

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

				// The current time, formatted for the last-updated label below.
				String label = DateUtils.formatDateTime(ShopsActivity.this,
						System.currentTimeMillis(),
						131584);
				// At the top of the list the labels use refresh wording; anywhere else they use
				// load-more wording.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									.concat(label));
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources()
									.getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(
									R.string.lastloadingtime)
									.concat(label));
				}
			}
		});
		// The selection is set before the list has data; the adapter keeps the id until items
		// arrive.
		adapter.setSelectedItem(storeSelected);
		//附近门店页面隐藏，注册页面显示
		if("order".equals(mark)){
			tvTitle.setText("附近门店");
			findViewById(R.id.login).setVisibility(View.INVISIBLE);
			adapter.showSelected(false);
			
		}else{
			findViewById(R.id.login).setVisibility(View.VISIBLE);
			adapter.showSelected(true);
		}
		
	}
	private void getLocation() {
		dg.show();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks for updates every 2000 ms or every 10 m of movement;
		// onLocationChanged(AMapLocation) receives them.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// If no fix arrives within 12000 ms, run loads the list without coordinates.
		handler.postDelayed(this, 12000);
	}
	private void initData(final boolean more) {
		// For example, after page 2 has loaded, a load-more asks for page 3 and a refresh asks for
		// page 1.
		final int pageNo=more?page+1:1;
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Load-more relies on the footer indicator and shows no dialog.
				if (!more) {
					dg.show();
				}
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "store/list");
				map.put("page", pageNo);
				map.put("size",size);
				map.put("order", "distance");
				map.put("isreverse", "0");
				// Without a fix the request omits coordinates and only sends the distance
				// ordering.
				if (aMapLocation != null) {
					map.put("latbaiduhere", aMapLocation.getLatitude());
					map.put("lngbaiduhere", aMapLocation.getLongitude());
				}
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (JsonTransformException e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if (!more) {
					dg.dismiss();
				}
				if ("0".equals("" + result.get("errorCode"))) {// 网络请求成功
					
					List<Map<String,Object>> dataList = (List<Map<String, Object>>) result.get("results");
					if (more) {
						adapter.addData(dataList);
						// The page advances only here, after the appended data has arrived.
						page = pageNo;
					} else {
						adapter.setData(dataList);
						page = 1;
					}
				} else {
					showToast("" + result.get("errorStr"));
				}
				// Called on both branches so the pull animation always ends.
				listView.onRefreshComplete();
			}
		};
		task.execute("");
	}
	
	//返回
	public void onBack(View view){
		
		finish();
	}
	public void onFinish(View view){
		
		// -1 means no item is selected.
		if(adapter.getSelectItemId()==-1){
			
			showToast("请选择注册门店");
		}else{
			
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			Definedtypes shop=new Definedtypes(adapter.getSelectedItem());
			bundle.putSerializable("shop", shop);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops location updates. If no fix has come yet, the pending timeout in run still
		// loads the list without coordinates.
		stopLocation();
	}

	private void stopLocation() {
		// Dismissing the dialog here means a stop before any data loads does not leave it
		// spinning; initData shows it again when it reloads.
		if (dg != null && dg.isShowing()) {
			dg.dismiss();
		}
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory(); 
		}
		// Nulling the field makes later calls skip removeUpdates and destory.
		aMapLocManager = null;
	}

	/**
	 * Only the AMapLocation overload below acts; this callback and the provider callbacks do
	 * nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix loads page 1 without coordinates but keeps updates running, so a later real
		// fix reloads page 1 with coordinates.
		if (location != null) {
			// The location dialog closes here; initData(false) shows it again for the list
			// request.
			dg.dismiss();
			aMapLocation = location;
			initData(false);
			stopLocation();
		} else {
			initData(false);
		}
	}

	@Override
	protected void onDestroy() {
		// The timeout would otherwise load the list and show the dialog on a dead activity.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		// If a fix has already arrived the list is loaded, so the timeout does nothing.
		if (aMapLocation == null) {
			stopLocation();
			initData(false);
		}
	}

}
