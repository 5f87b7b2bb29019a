/*
 * Lists the user's orders page by page in a pull-to-refresh list that can be pulled at both ends.
 * onCreate reads ad parameters from the intent, builds the views and loads page 1. Pulling down
 * reloads page 1 and pulling up asks for the next page. Each load runs in an AsyncTask that posts
 * route orderdetail/list with page, size 10 and, when adValue is set, targetParams. Back on the UI
 * thread it replaces or appends the adapter data and switches between the list and an empty-state
 * image.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.OrderInfoAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 * @title  OrdersListActivity
 */
public class OrdersListActivity extends BaseActivity{
	
	private PullToRefreshListView listView;
	private OrderInfoAdapter adapter;
	private String adType;
	private String adValue;
	/**
	 * Last page loaded successfully; it changes only when a request succeeds, so a failed
	 * load-more asks for the same next page again.
	 */
	int page;
	private final int SIZE = 10;
	private ImageView empty_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders);
		ActivityManager.getInstance().addActivity(this);	
		// 初始化标题
		initHeader(this, R.string.my_order);		
		adType =  getIntent().getStringExtra("adType");
		adValue = getIntent().getStringExtra("adValue");
		// 初始化组件
		initView();
		// 初始化数据
		showProgress();
		initData(false);
	}
	
	
	private void initView(){
		empty_view = (ImageView) findViewById(R.id.empty_view);
		listView = (PullToRefreshListView)findViewById(R.id.mListView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new OrderInfoAdapter(this);
		listView.setAdapter(adapter);
		// isHeaderShown tells which end was pulled: the header means refresh from page 1, the
		// footer means load the next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {//下拉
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
				// Current time formatted with the flags value passed here, appended to the
				// last-updated label below.
				String label = DateUtils.formatDateTime(OrdersListActivity.this, System.currentTimeMillis(),
						131584);
				// At the top of the list a pull means refresh, so the labels use the refresh
				// texts; anywhere else they use the load-more texts.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
				}
			}
			
		});
	}
	/**
	 * One map shared by every request of this screen: keys are overwritten each time, and
	 * targetParams, once put, stays in it for later requests.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	public void initData(final boolean more) {// 初始化数据
		// Example: with page 2, a pull-up gives p = 3, while a pull-down or the first load gives p
		// = 1.
		final int p = more ? page+1 : 1;
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				map.put("r", "orderdetail/list");
				map.put("page", p);
				map.put("size", SIZE);
				if(!StringUtils.isEmpty(adValue)){
					map.put("targetParams", adValue);
				}
				Map<String, Object> mapReturn;
				try {
					// An exception is turned into an error map, so onPostExecute handles it
					// through the same errorCode check as a server reply.
					mapReturn = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
					} catch (Exception e) {
						String _error = e.getMessage();
						mapReturn = ErrorToastUtils.errorString2map(_error);
					}
				return mapReturn;
			}
		
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// The first-load progress and the pull indicator are both cleared before the
				// result is checked, so they also end on failure.
				dismissProgress();
				listView.onRefreshComplete();
				//判断返回errorCode
				if("0".equals(""+result.get("errorCode"))){
					//获取key为results的值
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> orders = (List<Map<String, Object>>) result.get("results");
					// Appending keeps earlier pages; page becomes p only at this point, so it
					// tracks what the adapter actually holds.
					if(more){
						adapter.addData(orders);
						page = p;
					}else{
						adapter.setData(orders);
						page = 1;
					}
					// No data after the update hides the list and shows the empty image instead.
					if(adapter.getData() == null || adapter.getData().size() == 0){
						listView.setVisibility(View.GONE);
						empty_view.setVisibility(View.VISIBLE);
					}else{
						listView.setVisibility(View.VISIBLE);
						empty_view.setVisibility(View.GONE);
					}
				}else{
					// On error the adapter and page stay as they were and only the error text is
					// shown.
					showToast(""+result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}
	

}
