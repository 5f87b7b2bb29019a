/*
 * Shows a paged, pull-to-refresh list of photographers from the "photographer/list" request. A tap
 * either opens a photographer's detail page or, when the screen is started with the "select"
 * action, marks one photographer and saves that choice to a trip. onCreate reads the filters and
 * mode from the intent, initView wires the list and its listeners, and initData loads one page in
 * the background. pageIndex and mDatas are shared state: the refresh listener sets pageIndex
 * before calling initData, and onPostExecute replaces or appends rows and steps pageIndex back on
 * error. In select mode the header's finish button compares selId with the incoming mid and calls
 * updateTrip only when they differ.
 */
package cn.com.zalrilia.lvpai.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.TeamAapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄影团队展示列表
 */
public class TeamListActivity extends BaseActivity {
	/**
	 * Page number sent to the server, starting at 1; reset to 1 on pull-down, raised by one on
	 * pull-up, and lowered again when a later page fails.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * "select" turns the screen into a picker; "moreHot" adds pageType=home to the list request.
	 */
	private String mAction;/* 跳转动作 */
	private Context context;
	private PullToRefreshListView mListView;
	private TeamAapter adapter;
	/* 此变量用于存储网络返回的所有数据 */
	List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	private String cityID;
	/**
	 * Set when a row is tapped in select mode; selId holds its "id" as a string.
	 */
	private Map<String, Object> selItem;/* 选择的摄影师对象 */
	private String selId;/* 选择的摄影师ID */
	private String photobaseID;
	private String adType;// 广告类型
	private String adValue;// 广告参数
	/**
	 * Passed to the adapter so the rows can render as selectable.
	 */
	private boolean isSelect = false;
	/**
	 * Photographer already chosen for the trip; the adapter gets it, and the finish button
	 * compares the new choice against it.
	 */
	private String mid;
	/**
	 * Trip id sent with userTrip/update.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list);
		context = this;
		ActivityManager.getInstance().addActivity(this);
		String title = "摄影团队展示";
		initHeader(this, title);
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			intent.getStringExtra("title");
			cityID = intent.getStringExtra("cityID");
			photobaseID = intent.getStringExtra("photobaseID");
			adType = intent.getStringExtra("adType");
			adValue = intent.getStringExtra("adValue");
			mid = intent.getStringExtra("mid");
			id = intent.getStringExtra("id");
			if (!StringUtils.isEmpty(mAction) && mAction.equals("select")) {
				isSelect = true;
				// Replaces the plain header with one that has a finish button.
				initHeader(TeamListActivity.this, "选择摄影师", R.string.btn_finish,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// With no row tapped, the screen only closes if the trip already
								// has a photographer (mid neither empty nor "0"); otherwise it
								// shows a toast.
								if (StringUtils.isEmpty(selId)
										|| selId.equals("0")) {
									if (StringUtils.isEmpty(mid)
											|| mid.equals("0")) {
										ToastUtil.show(
												TeamListActivity.this,
												"请选择摄影师");
									} else {
										finish();
									}
								} else {
									// 所选摄影师未变化时直接关闭，否则更新行程
									if (selId.equals(mid)) {
										finish();
									} else {
										updateTrip();
									}
								}
							}
						});
			}
		}

		initView();
		// The progress shown here is dismissed in initData's onPostExecute.
		showProgress();
		initData();
	}

	/*
	 * 初始化页面控件
	 */
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new TeamAapter(context, mDatas, isSelect, mid);
		mListView.setAdapter(adapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A visible header means the user pulled down from the top.
						if (refreshView.isHeaderShown()) {
							pageIndex = 1;

						} else {
							pageIndex++;
						}
						initData();
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Current time formatted for the "last refreshed/loaded" labels below.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						131584);

				// At the top of the list the indicator shows refresh wording; further down it
				// shows load-more wording.
				if (firstVisibleItem == 0) {

					mListView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					mListView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					mListView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.releasetorefersh));
					mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				} else {
					mListView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					mListView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					mListView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ label);

				}
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((mDatas == null) || (mDatas.size() <= 0)) {
					return;
				}
				if (mAction != null && mAction.equals("select")) {
					// Single choice: clear every row's flag before marking the tapped one.
					for (int i = 0; i < mDatas.size(); i++) {
						mDatas.get(i).put("isChecked", false);
					}
					// Position 0 belongs to the list header, so rows are offset by one; tapping
					// the first row gives position 1, which is mDatas index 0.
					selItem = mDatas.get(position - 1);
					selId = "" + selItem.get("id");
					mDatas.get(position - 1).put("isChecked", true);
					adapter.notifyDataSetChanged();
				} else {
					// Outside select mode, a tap opens the detail screen with the row's id.
					UIHelper.startActivity(context, TeamDetailActivity.class,
							mDatas.get(position - 1).get("id").toString());
				}
			}
		});
	}

	/*
	 * 加载数据
	 */
	private void initData() {
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Map<String, Object> doInBackground(String... args0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("r", "photographer/list");
				params.put("page", pageIndex);
				params.put("size", pageSize);
				// Optional filters are added only when they are non-empty.
				if (!StringUtils.isEmpty(cityID)) {
					params.put("cityID", cityID);
				}
				if (!StringUtils.isEmpty(photobaseID)) {
					params.put("photobaseID", photobaseID);
				}
				if (!StringUtils.isEmpty(mAction)
						&& mAction.equals("moreHot")) {
					params.put("pageType", "home");
				}
				if (!StringUtils.isEmpty(adValue)) {
					params.put("targetParams", adValue);
				}
				Map<String, Object> resultMap = null;
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, params, null);
				} catch (Exception e) {
					// A failed call is turned into an error map, so onPostExecute handles it the
					// same way as a server error.
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// Stops the pull indicator whatever the outcome.
				mListView.onRefreshComplete();
				// The "" + concatenation makes a numeric 0 and a string "0" compare the same; a
				// missing key becomes "null".
				String error = "" + result.get("errorCode");
				if ("0".equals(error)) {
					List<Map<String, Object>> data = (List<Map<String, Object>>) result
							.get("results");
					if (data != null && data.size() > 0) {
						// Page 1 replaces the rows and later pages append; an empty result leaves
						// the list unchanged.
						if (pageIndex == 1) {
							mDatas.clear();
						}
						mDatas.addAll(data);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Rolls back so the next pull-up asks for the same page again: if page 3
					// fails, pageIndex returns to 2, and the next pull-up raises it to 3.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.show(context, "" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * 更新行程状态
	 */
	private void updateTrip() {
		AsyncTask<String, String, Map<String, Object>> taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... args0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("r", "userTrip/update");
				// Saves the newly chosen photographer to trip id with a fixed tripStep of "2".
				params.put("photographerID", selId);
				params.put("tripStep", "2");
				params.put("id", id);
				Map<String, Object> resultMap = null;
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, params, null);
				} catch (Exception e) {
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				String error = "" + result.get("errorCode");
				if ("0".equals(error)) {
					// The picker closes only after the trip update succeeds; on failure it stays
					// open and shows the server's errorStr.
					finish();
				} else {
					ToastUtil.show(TeamListActivity.this,
							"" + result.get("errorStr"));
				}
			}
		};
		taskUpdate.execute("");
	}
}
