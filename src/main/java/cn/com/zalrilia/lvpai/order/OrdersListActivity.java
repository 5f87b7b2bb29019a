/*
 * Lists the logged-in user's orders in pages of 20 in a pull-to-refresh list. An optional "json"
 * extra is parsed into map as extra request parameters, and every initData call adds r, page, size
 * and userid to it. Pulling from the top reloads page 1 and replaces the list; pulling from the
 * bottom asks for page+1 and appends. page changes only after a successful reply. A scroll
 * listener switches the pull labels between refresh and load-more wording.
 */
package cn.com.zalrilia.lvpai.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.result.UserInfoResult;
import cn.com.zalrilia.lvpai.usercenter.OrderInfoAdapter;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 订单列表页面
 * 我的订单
 *
 */
public class OrdersListActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	private OrderInfoAdapter adapter;
	
	private MyProgressDialog dg;
	private final int SIZE = 20;
	/**
	 * The last page loaded successfully; it is 0 until the first reply arrives.
	 */
	int page;
	/**
	 * Reused for every request. Keys from the json extra stay, while r, page, size and userid are
	 * overwritten on each call.
	 */
	Map<String, Object> map = new HashMap<String,Object>();
	
	private UserInfoResult info;
	
	private AsyncTask<String, String, Map<String, Object>> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders);
		MyApplication.getInstance().addActivity(this);
		
		String json = this.getIntent().getStringExtra("json");
		dg = new MyProgressDialog(this);
		initView();
		initJsonData(json);
		initData(false);
	}

	private void initView(){
		// Read once here; its userid is sent with every list request.
		info = UserInfoUtils.getLoginInfo(this);
		
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		// BOTH allows pulling at the top, to refresh, and at the bottom, to load more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new OrderInfoAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means the pull started at the top, so page 1 is reloaded.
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
				// The current time, formatted by DateUtils, is appended to the last-refresh or
				// last-load label.
				String label = DateUtils.formatDateTime(OrdersListActivity.this,
						System.currentTimeMillis(),
						131584);
				// When the first row is visible the next pull is likely from the top, so refresh
				// wording is shown; otherwise load-more wording is used.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy()
							.setReleaseLabel(
									getResources().getString(
											R.string.releasetorefersh));
					listView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getResources().getString(
											R.string.lastrefreshtime) + label);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getResources().getString(
											R.string.lastloadingtime) + label);
				}
			}
		});
	}
	
	private void initJsonData(String json) {
		// Without the extra, map starts empty. If parsing fails the error is only logged, and the
		// list still loads without the extra parameters.
		if (json != null) {
			Map<String, Object> m;
			try {
				m = JsonUtils.string2map(json);
				map.putAll(m);
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initData(boolean append) {
		// With page 3, a load-more asks for p = 4 and a refresh asks for p = 1.
		final int p = append ? page + 1 : 1;
		task = new AsyncTask<String, String, Map<String, Object>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// map is changed on the background thread while building the request.
				map.put("r", "orderdetail/list");
				map.put("page", p);
				map.put("size", SIZE);
				map.put("userid", info.getUserid());
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}				
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String, Object>> orders= (List<Map<String, Object>>) result
							.get("results");
					if (append) {
						adapter.addData(orders);
						// page moves forward only on success, so a failed load-more asks for the
						// same page again next time.
						page = p;
					} else {
						adapter.setData(orders);
						page = 1;
					}
				} else {
					showToast(""
							+ result.get("errorStr"));

				}
				// This runs on success and on failure alike, so the pull indicator always stops.
				listView.onRefreshComplete();
			}
			
		};
		task.execute("");
	}
	
	public void onBack(View v){
		finish();
	}
}
