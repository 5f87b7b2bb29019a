/*
 * Shows a paged list of item orders loaded from the app server. Pulling down reloads from page 1
 * and pulling up appends the next page. Each load runs getOrderInfo on an AsyncTask that posts a
 * route, a page number and a page size. It then, on the UI thread, either replaces or appends the
 * adapter's rows and updates `page`. The pull-to-refresh widget is completed after every response,
 * whether it succeeded or failed.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.OrderItemInfoAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersItemListActivity extends BaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView listView;
	private OrderItemInfoAdapter adapter;
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Sent as "size" with every request, so each page asks for up to 20 rows.
	 */
	private final int SIZE=20;//每页条数
	/**
	 * Number of the last page shown successfully; a failed request leaves it unchanged, so the
	 * next pull-up asks for the same page again.
	 */
	int page;
	private ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_item);
		ActivityManager.getInstance().addActivity(this);
		
		initView();
		initData();
	}
	
	private void initView() {
		findViewById(R.id.ivbtn_back).setOnClickListener(this);
		
		listView=(PullToRefreshListView) findViewById(R.id.listView);
		adapter = new OrderItemInfoAdapter(this);
		listView.setAdapter(adapter);
		
		// BOTH enables pull-down from the header and pull-up from the footer; the listener tells
		// them apart with isHeaderShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(refreshView.isHeaderShown()){
					getOrderInfo(false);
				}else{
					getOrderInfo(true);
				}
			}
		});
	}
	
	private void initData() {
		getOrderInfo(false);
	}

	
	private void getOrderInfo(final boolean more){
		
		// The target page is fixed before the task starts, e.g. with page=3 a pull-up requests 4
		// and a pull-down requests 1.
		final int p=more?page+1:1;
		task = new AsyncTask<String, String, Map<String, Object>>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}
			
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "itemOrder/list");
				map.put("page", p);
				map.put("size", SIZE);
				
				Map<String, Object> realDatas;
				try {
					realDatas = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					realDatas = ErrorToastUtils.errorString2map(e.getMessage());
				}
				
				return realDatas;
			}
			
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// errorCode is compared as text, so a numeric 0 or the string "0" both count as
				// success, and a missing code becomes "null" and falls to the error toast.
				if ("0".equals(""+result.get("errorCode"))) {
					List<Map<String, Object>> dataList=(List<Map<String, Object>>) result.get("results");
					if(more){
						adapter.addData(dataList);
						// page moves to p only after the rows arrive, so an earlier failure never
						// skips a page.
						page=p;
					}else{
						adapter.setData(dataList);
						page=1;
					}
				} else {
					ToastUtil.show(OrdersItemListActivity.this, ""+result.get("errorStr"));
				}
				// Runs on both branches so the refresh indicator always stops.
				listView.onRefreshComplete();
			}
		};
		task.execute("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivbtn_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
