/*
 * Displays the user's orders in a pull-to-refresh list that supports pulling down to reload and
 * pulling up to load the next page. Every request goes through getOrderInfo, which fetches one
 * page of SIZE rows in the background, then either replaces or appends the adapter data and
 * records the page number only when the server reports success.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//用户中心——订单列表
public class OrdersItemListActivity extends BaseActivity implements
		View.OnClickListener {

	private ProgressDialog dg;
	private ImageButton btnBack;
	private PullToRefreshListView listView;
	private OrderItemInfoAdapter adapter;
	private AsyncTask<String, String, Map<String, Object>> task;
	private final int SIZE = 20;
	/**
	 * Last page loaded successfully; 0 until the first load, then 1 after any reload.
	 */
	int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_item);
		initView();
		initData();
	}

	private void initView() {
		dg = new ProgressDialog(this);
		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new OrderItemInfoAdapter(this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The header shows on a pull-down, which reloads from page 1; otherwise the footer
				// was pulled and the next page is requested.
				if (refreshView.isHeaderShown()) {// 刷新
					getOrderInfo(false);
				} else {// 加载更多
					getOrderInfo(true);
				}
			}
		});
	}

	private void initData() {
		getOrderInfo(false);
	}

	private void getOrderInfo(final boolean more) {
		// For example, with page at 3 a pull-up asks for page 4, while a pull-down always asks for
		// page 1.
		final int nextPage = more ? page + 1 : 1;
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "itemOrder/list");
				map.put("page", nextPage);
				map.put("size", SIZE);
				Map<String, Object> rMap;
				try {
					rMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map,
							null);
				} catch (Exception e) {
					// Failures become a result map too, so onPostExecute handles them on the same
					// path as a server error.
					rMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rMap;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as text so it matches whether the server sends it as a
				// number or a string.
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String, Object>> mList = (List<Map<String, Object>>) result
							.get("results");
					if (more) {
						adapter.addData(mList);
						// page moves only after success, so a failed pull-up asks for the same
						// page next time.
						page = nextPage;
					} else {
						adapter.setData(mList);
						page = 1;
					}
				} else {
					Toast.makeText(OrdersItemListActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
				// Runs on success and failure alike so the refresh indicator always stops.
				listView.onRefreshComplete();
			}
		};

		task.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
