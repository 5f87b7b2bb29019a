/*
 * Shows a paged list loaded from Constant.APPURL with route "photobase/list", SIZE items per page.
 * Pulling down reloads page 1 and pulling up appends the next page. onCreate builds the list,
 * merges an optional "json" intent extra into the map field, then loads page 1. Each load runs in
 * an AsyncTask whose onPostExecute either replaces or appends adapter rows and only then updates
 * page, or toasts the server's error text. Tapping a row opens BaseDetailActivity for that row's
 * id.
 */
package cn.com.zalrilia.lvpai.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private BaseListAdapter adapter;
	/**
	 * Last page loaded successfully: reset to 1 by a refresh and set to the requested page after a
	 * successful append.
	 */
	int page;

	private MyProgressDialog dg;

	private final int SIZE = 20;
	/**
	 * Holds the most recently started load; each initData call replaces it with a new task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	Map<String,Object> map = new HashMap<String,Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment);
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		dg = new MyProgressDialog(this);
		initView();
		initJsonData(json);
		initData(false);
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.base_listView);
		adapter = new BaseListAdapter(this);
		listView.setAdapter(adapter);
		// BOTH enables the header pull (refresh) and the footer pull (load more), which onRefresh
		// tells apart with isHeaderShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				if (refreshView.isHeaderShown()) {
					initData(false);
				}
				// 上拉
				else {
					initData(true);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				String label = DateUtils.formatDateTime(BaseListActivity.this,
						System.currentTimeMillis(), 131584);
				// At the top of the list the labels use refresh wording; elsewhere they use
				// load-more wording, each with the current time appended after its last-time
				// prefix.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy()
							.setReleaseLabel(
									getResources().getString(
											R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy()
							.setReleaseLabel(
									getResources().getString(
											R.string.pulltoloading));
					listView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getResources().getString(
											R.string.lastloadingtime) + label);
				}
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * A null extra is skipped, and a parse failure is only printed, leaving map unchanged.
	 */
	private void initJsonData(String json){
		if (json!= null) {
			try {
				Map<String,Object> jsonMap = JsonUtils.string2map(json);
				map.putAll(jsonMap);
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * more selects the page: false always asks for page 1, and true asks for page + 1, so page 3
	 * requests 4. page only changes in onPostExecute on success, so after a failed append page
	 * stays 3 and the next pull up asks for 4 again.
	 */
	private void initData(final boolean more) {
		final int p;
		if (more) {
			p = page + 1;
		} else {
			p = 1;
		}

		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photobase/list");
				map.put("page", p);
				map.put("size", SIZE);
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Prefixing "" turns the code into text, so an Integer 0 and a String "0" both
				// count as success; error maps from ErrorToastUtils carry 1 or 2 and reach the
				// toast.
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					if (more) {
						adapter.addData(list);
						page = p;
					} else {
						adapter.setData(list);
						page = 1;
					}
				} else {
					Toast.makeText(BaseListActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}

				// Runs on both success and failure, so the pull indicator always stops.
				listView.onRefreshComplete();
			}
		};
		task.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The position is reduced by one before indexing the adapter, so list positions are
		// treated as starting one row above the adapter's first item.
		Map<String, Object> dataMap = adapter.getData(position - 1);
		Intent intent = new Intent(this, BaseDetailActivity.class);
		intent.putExtra("baseid", "" + dataMap.get("id"));
		startActivity(intent);
	}

}
