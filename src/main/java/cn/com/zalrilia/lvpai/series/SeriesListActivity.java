/*
 * Shows a paged set of items fetched from the app server, either in a pull-to-refresh list or in a
 * grid, with one visible at a time. Request parameters build up in the shared map: the keyword and
 * JSON from the starting intent, the sort order from the radio group, and filters returned by
 * FilterActivity. Each reload goes through initData, which copies map and sends it on an AsyncTask
 * with page and size. On success it fills the visible adapter and clears the hidden one. Tapping
 * an item opens SeriesDetailActivity with the item's id.
 */
package cn.com.zalrilia.lvpai.series;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private PullToRefreshGridView gridView;

	private SeriesListAdapter listAdapter;
	private SeriesGridAdapter gridAdapter;

	private RadioGroup group;
	private Button btnFilter, btnLayout;

	/**
	 * SIZE is the page size sent with each request. FILTER is the request code matched in
	 * onActivityResult.
	 */
	private final int SIZE = 20, FILTER = 1;
	/**
	 * Holds only the latest load so onDestroy can cancel it.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;

	private MyTextView tvTitle;

	/**
	 * Filter parameters last returned by FilterActivity. It is null until the first filter result
	 * and is sent back to FilterActivity on the next open.
	 */
	private Definedtypes myObject;
	private String keyWord, title, photocategory, photobaseid;

	private MyProgressDialog dg;

	/**
	 * Last page loaded successfully. Only onPostExecute changes it.
	 */
	int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_list);

		MyApplication.getInstance().addActivity(this);

		title = getIntent().getStringExtra("title");
		keyWord = getIntent().getStringExtra("keyword");
		photocategory = getIntent().getStringExtra("photocategory");
		photobaseid = getIntent().getStringExtra("photobaseid");

		String json = getIntent().getStringExtra("json");

		dg = new MyProgressDialog(this);

		// initView must run before initJsonData, which checks buttons in group. initData then
		// loads page 1 with the merged parameters.
		initView();
		initJsonData(json);
		initData(false);
	}

	/** view初始化 */
	private void initView() {
		tvTitle = (MyTextView) findViewById(R.id.title);
		// The string "null" counts as missing. Later checks overwrite the title, so keyword wins
		// over photocategory, and photocategory wins over title.
		if (title != null && !"null".equals(title)) {
			tvTitle.setText(title);
		}
		if (photocategory != null && !photocategory.equals("null")) {
			tvTitle.setText(photocategory);
		}
		if (keyWord != null && !"null".equals(keyWord)) {
			tvTitle.setText(keyWord);
			// Only keyword is copied into the request map here. photocategory and photobaseid are
			// added on every request in doInBackground.
			map.put("keyword", keyWord);
		}

		listView = (PullToRefreshListView) findViewById(R.id.series_listView);
		listAdapter = new SeriesListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling the header restarts from page 1. Pulling the footer fetches the page
				// after the last one loaded.
				if (refreshView.isHeaderShown()) {
					initData(false);
				} else {
					initData(true);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				String updateTime = DateUtils.formatDateTime(
						SeriesListActivity.this, System.currentTimeMillis(),
						131584);
				// At the top of the list the pull labels describe refreshing. Anywhere else they
				// describe loading more. Both append the current time.
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ updateTime);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ updateTime);
				}
			}
		});
		listView.setOnItemClickListener(this);

		gridView = (PullToRefreshGridView) findViewById(R.id.series_gridView);
		gridAdapter = new SeriesGridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (refreshView.isHeaderShown()) {
					initData(false);
				} else {
					initData(true);
				}
			}
		});
		gridView.setOnItemClickListener(this);

		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);
		// Starts on the synthesize button with no order parameter.
		initGroup();

		btnFilter = (Button) findViewById(R.id.filter);
		btnFilter.setTypeface(MyApplication.getInstanceTypeface());
		btnFilter.setOnClickListener(this);
		btnLayout = (Button) findViewById(R.id.layout);
		btnLayout.setTypeface(MyApplication.getInstanceTypeface());
		btnLayout.setOnClickListener(this);

		RadioButton synthesize = (RadioButton) findViewById(R.id.synthesize);
		synthesize.setTypeface(MyApplication.getInstanceTypeface());
		RadioButton sales = (RadioButton) findViewById(R.id.sales);
		sales.setTypeface(MyApplication.getInstanceTypeface());

		// Starts with the list shown and the grid gone. The rest of the class picks the active
		// view and adapter by checking the list's visibility.
		initLayout();
	}

	private void initJsonData(String json) {
		if (json != null) {
			try {
				Map<String, Object> jsonMap = JsonUtils.string2map(json);
				if (jsonMap.containsKey("order")) {
					// An order of sellcount selects the sales button. Any other value, or no order
					// key, selects synthesize.
					if ("sellcount".equals(jsonMap.get("order") + "")) {
						group.check(R.id.sales);
					} else {
						group.check(R.id.synthesize);
					}
				} else {
					group.check(R.id.synthesize);
				}
				// Every JSON key, order included, is merged into the request parameters. If
				// parsing fails, the exception is only printed and map keeps its earlier contents.
				map.putAll(jsonMap);
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
		}
	}

	/** 返回 */
	public void onBack(View view) {
		finish();
	}

	/** 综合 or 销量 */
	private void initGroup() {
		group.check(R.id.synthesize);
		map.remove("order");
	}

	/** 列表 or 网格 */
	private void initLayout() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
	}

	/**
	 * Request parameters shared by every load. As a field initializer it exists before onCreate
	 * runs, so initView can already write to it.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	/** 网络请求数据 */
	private void initData(final boolean more) {
		// Example: with page 3, a footer pull asks for page 4 and a header pull asks for page 1.
		final int nextPage = more ? page + 1 : 1;
		// The worker gets its own copy, so map is only touched on the UI thread.
		final Map<String, Object> request = new HashMap<String, Object>(map);
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// These keys are set after the copy, so they override any same-named values from
				// the intent JSON or from filters.
				request.put("r", "item/list");
				request.put("page", nextPage);
				request.put("size", SIZE);
				request.put("photocategory", photocategory);
				request.put("photobaseid", photobaseid);
				Map<String, Object> results = null;
				try {
					results = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, request, null);
				} catch (Exception e) {
					// A failed request is turned into a result map by ErrorToastUtils.
					// onPostExecute then reads errorCode and errorStr from it just as from a
					// server reply.
					results = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return results;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				dg.dismiss();
				// Only errorCode "0" counts as success. Anything else shows errorStr and leaves
				// the adapters and page unchanged.
				if ("0".equals(result.get("errorCode") + "")) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					// Data goes to whichever view is visible and the hidden adapter is cleared, so
					// switching views needs a fresh load.
					if (more) {
						if (listView.getVisibility() == View.VISIBLE) {
							listAdapter.addData(list);
							gridAdapter.setData(null);
						} else {
							gridAdapter.addData(list);
							listAdapter.setData(null);
						}
						// page advances only on success. After a failed footer pull with page 3,
						// the next pull asks for page 4 again.
						page = nextPage;
					} else {
						if (listView.getVisibility() == View.VISIBLE) {
							listAdapter.setData(list);
							gridAdapter.setData(null);
						} else {
							gridAdapter.setData(list);
							listAdapter.setData(null);
						}
						page = 1;
					}
				} else {
					showToast(result.get("errorStr") + "");
				}
				// The refresh indicator is stopped after both success and failure, on whichever
				// view is visible now.
				if (listView.getVisibility() == View.VISIBLE) {
					listView.onRefreshComplete();
				} else {
					gridView.onRefreshComplete();
				}
			}
		};
		task.execute("");
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute of the last load from running after the screen is gone.
		if (task != null) {
			task.cancel(true);
		}
		dg.dismiss();
		super.onDestroy();
	}

	/** RadioButton效果 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sales adds order=sellcount and synthesize removes it. Either way the data reloads from
		// page 1.
		switch (checkedId) {
		case R.id.synthesize:
			map.remove("order");
			break;
		case R.id.sales:
			map.put("order", "sellcount");
			break;
		}
		initData(false);
	}

	/** 按钮效果 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			// Toggles which view is visible, then reloads page 1, because the last load cleared
			// the newly visible adapter.
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
			initData(false);
			break;
		case R.id.filter:
			Intent intent = new Intent(this, FilterActivity.class);
			// Passes photocategory as the filter screen's title, along with the last filter
			// result, which is null the first time.
			intent.putExtra("title", photocategory);
			intent.putExtra("parameter", myObject);
			startActivityForResult(intent, FILTER);
			break;
		}
	}

	/** 列表点击效果 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> dataMap;
		// In the list, the click position is one more than the adapter index, so position 1 opens
		// the first item. Grid positions match the adapter directly.
		if (listView.getVisibility() == View.VISIBLE) {
			dataMap = listAdapter.getData(position - 1);
		} else {
			dataMap = gridAdapter.getData(position);
		}

		Intent intent = new Intent(this, SeriesDetailActivity.class);
		intent.putExtra("id", dataMap.get("id") + "");
		startActivity(intent);
	}

	/** 获取Activity返回的数据 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FILTER:
			if (resultCode == RESULT_OK) {
				myObject = (Definedtypes) data.getExtras().getSerializable(
						"parameter");
				// putAll adds and overwrites keys but never removes them, so a key from an earlier
				// filter stays unless the new map replaces it. Then page 1 reloads.
				map.putAll(myObject.getMap());
				initData(false);
			}
			break;
		}
	}
}
