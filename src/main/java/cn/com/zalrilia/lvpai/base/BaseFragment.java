/*
 * Paged list of photo bases backed by a pull-to-refresh list. Pulling from the top reloads page 1
 * and replaces the rows; pulling from the bottom requests the next page and appends it. The page
 * counter moves only when a request succeeds. A scroll listener swaps the loading labels between
 * refresh and load-more wording depending on whether the first row is visible. Tapping a row opens
 * BaseDetailActivity with that row's id.
 */
package cn.com.zalrilia.lvpai.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像基地Fragment
 */
public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * getInstance hands out this one shared fragment until it is destroyed.
	 */
	private static BaseFragment fragment;
	private PullToRefreshListView listView;
	private BaseListAdapter adapter;
	/**
	 * Last page loaded successfully: set to 1 after a refresh and advanced only when an append
	 * succeeds.
	 */
	int page;
	private MyProgressDialog dg;
	/**
	 * Number of rows requested per page.
	 */
	private final int SIZE = 20;
	private AsyncTask<String, String, Map<String, Object>> task;

	public static BaseFragment getInstance() {
		if (fragment == null) {
			fragment = new BaseFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dg = new MyProgressDialog(getActivity());
		dg.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points at this instance, so a newer
		// instance created through getInstance is not dropped.
		if (fragment == this) {
			fragment = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_fragment, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.base_listView);
		adapter = new BaseListAdapter(getActivity());
		listView.setAdapter(adapter);
		// BOTH enables pull-down (header) and pull-up (footer).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means the user pulled from the top, so the list restarts at
				// page 1; otherwise the footer was pulled and the next page is fetched.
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

				// Current time, formatted for the "last updated" label; it is recomputed on every
				// scroll callback.
				String b = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						131584);

				// The labels follow whether the first row is visible: refresh wording at the top,
				// load-more wording anywhere else.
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
									+ b);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ b);
				}
			}
		});
		listView.setOnItemClickListener(this);

		// The first load replaces the rows with page 1.
		initData(false);
		return view;
	}

	private void initData(final boolean f) {

		// With page at 3, a load-more requests p = 4, while a refresh always requests 1.
		final int p = f ? page + 1 : 1;
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> obj = new HashMap<String, Object>();
				Map<String, Object> resultMap = null;
				obj.put("r", "photobase/list");
				obj.put("page", p);
				obj.put("size", SIZE);
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, obj, null);
				} catch (Exception e) {
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				String errorcode = "" + result.get("errorCode");
				if ("0".equals(errorcode)) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					// page is advanced only after a successful append, so a failed load-more from
					// page 3 asks for page 4 again next time.
					if (f) {
						adapter.addData(list);
						page = p;
					} else {
						adapter.setData(list);
						page = 1;
					}
				} else
					Toast.makeText(getActivity(),
							"" + result.get("errorStr"),
							Toast.LENGTH_SHORT).show();
				// Runs for success and error alike, so the refresh indicator always stops.
				listView.onRefreshComplete();
			}

		};
		task.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are offset by one: position 1 maps to adapter item 0.
		Map<String, Object> map = adapter.getData(position - 1);
		Intent intent = new Intent(getActivity(), BaseDetailActivity.class);
		intent.putExtra("baseid", "" + map.get("id"));
		startActivity(intent);
	}

}
