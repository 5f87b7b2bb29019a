/*
 * Shows a paged news list that loads over the network in the background, twenty items a page, with
 * pull-down to reload from page one and pull-up to append the next page. One shared request map
 * carries the parameters. It is seeded from the JSON extra in the intent, the radio group adds or
 * removes a category filter, and each load overwrites the route, page and size before posting.
 * onCreate builds the views before the first load, because the task's result handler writes to the
 * adapter, the list and the empty-state text. The page counter moves only after a successful load,
 * so a failed load is retried at the same page.
 */
package cn.com.zalrilia.lvpai.information;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * 最新资讯详细列表
 */
public class InformationListActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton btnBack;

	private RadioGroup group;
	private RadioButton all, industry, product, news, company;

	private PullToRefreshListView listView;
	private InformationAdapter adapter;

	/**
	 * Request parameters shared by every load; keys from the intent JSON stay in it for the life
	 * of the activity, while category changes with the radio selection.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	private TextView tvnolist;

	private MyProgressDialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.information_list_activity);
		String json = getIntent().getStringExtra("json");
		dg = new MyProgressDialog(this);
		initView();
		initJsonData(json);
		initData(false);
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		group = (RadioGroup) findViewById(R.id.group);
		all = (RadioButton) findViewById(R.id.all);
		all.setTypeface(MyApplication.getInstanceTypeface());
		industry = (RadioButton) findViewById(R.id.industry);
		industry.setTypeface(MyApplication.getInstanceTypeface());
		product = (RadioButton) findViewById(R.id.product);
		product.setTypeface(MyApplication.getInstanceTypeface());
		news = (RadioButton) findViewById(R.id.news);
		news.setTypeface(MyApplication.getInstanceTypeface());
		company = (RadioButton) findViewById(R.id.company);
		company.setTypeface(MyApplication.getInstanceTypeface());
		// The default tab is checked before the listener is attached, so this does not trigger a
		// load; onCreate performs the first one.
		group.check(all.getId());
		group.setOnCheckedChangeListener(this);

		tvnolist = (TextView) findViewById(R.id.nolist);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new InformationAdapter(this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header shown means the user pulled down from the top, so page one is reloaded;
				// otherwise the footer pull fetches the next page.
				if (refreshView.isHeaderShown()) {
					initData(false);
				} else
					initData(true);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The timestamp is rebuilt on each scroll callback, so the label shows the time of
				// the latest scroll rather than of the last load.
				String label = DateUtils.formatDateTime(
						InformationListActivity.this,
						System.currentTimeMillis(),
						131584);
				// At the top of the list the header is the visible indicator, so refresh wording
				// is set; further down only the footer can be pulled, so load-more wording is
				// used.
				if (firstVisibleItem == 0) {
					// 显示最后刷新时间
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(
									R.string.lastrefreshtime)
									+ label);
				} else {
					// 显示最后加载时间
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
	}

	/**
	 * Null JSON leaves the map without extras; a parse error is only logged, and the list still
	 * loads without those parameters.
	 */
	private void initJsonData(String json) {
		if (json != null) {
			try {
				Map<String, Object> jsonMap = JsonUtils.string2map(json);
				map.putAll(jsonMap);
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Most recent load task; each call to initData replaces this reference without stopping an
	 * earlier task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;

	private final int SIZE = 20;// 每页返回数量
	/**
	 * Last page applied to the adapter; it starts at 0, so a load-more before any successful load
	 * still asks for page 1.
	 */
	int page;

	private void initData(final boolean more) {
		// Example: after the first load page is 1, so a pull-up requests p = 2; a pull-down always
		// requests 1.
		final int p = more ? page + 1 : 1;
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result = null;
				// These three keys are written on every run, overwriting the previous values in
				// the shared map, so the category and intent extras are sent alongside them.
				map.put("r", "news/list");
				map.put("page", p);
				map.put("size", SIZE);
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					// Network or parse failures become a result map, so onPostExecute handles them
					// through the same errorCode check.
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Concatenating with an empty string lets a numeric 0 or the string "0" both
				// match; a missing code becomes "null" and goes to the error toast.
				if ("0".equals(result.get("errorCode") + "")) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					// Appended pages do not touch the empty-state view; only a full reload decides
					// between the list and the no-data text.
					if (more) {
						adapter.addData(list);
						// page changes only on success, so a failed request keeps the old number
						// and the next pull-up asks for the same page again.
						page = p;
					} else {
						if (list == null || list.size() == 0) {
							tvnolist.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							tvnolist.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.setData(list);
						page = 1;
					}
				} else {
					showToast(result.get("errorStr") + "");
				}
				// Runs on success and error alike, so the pull indicator is released after every
				// load.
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
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.all:
			// Removing the key sends an unfiltered request; each other tab puts its own fixed
			// category string.
			map.remove("category");
			break;

		case R.id.industry:
			map.put("category", "行业动态");
			break;

		case R.id.product:
			map.put("category", "产品研发");
			break;

		case R.id.news:
			map.put("category", "最新加盟");
			break;

		case R.id.company:
			map.put("category", "公司动态");
			break;

		default:
			break;
		}
		// Any change, including an unmatched id, reloads from page one with the current filter.
		initData(false);
	}
}
