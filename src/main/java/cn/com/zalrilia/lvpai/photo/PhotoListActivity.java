/*
 * Shows the photo albums of one order detail in a pull-to-refresh grid, opens the photo selection
 * screen for a tapped album, and submits the order from the commit button. orderid comes from the
 * intent and is sent with every request. initData loads the list in a background task behind a
 * progress dialog and fills the adapter. It greys the commit button when the server reports that
 * not every album has a selection. It runs at creation, on a pull from the header, and on every
 * onRestart, so returning from the selection screen reloads the grid. onCommit posts an order
 * update and finishes with RESULT_OK on success.
 */
package cn.com.zalrilia.lvpai.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshGridView gridView;

	private PhotoListAdapter adapter;

	private Button btnCommit;

	private String orderid;

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute by both the list task and the commit
	 * task.
	 */
	private MyProgressDialog dg;

	/**
	 * Holds the most recent request; a new call replaces the reference without cancelling the
	 * previous task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_list);
		MyApplication.getInstance().addActivity(this);
		orderid = getIntent().getStringExtra("orderid");
		dg = new MyProgressDialog(PhotoListActivity.this);
		initView();
		initData(false);
	}

	private void initView() {
		btnCommit = (Button) findViewById(R.id.commit);
		btnCommit.setTypeface(MyApplication.getInstanceTypeface());
		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		adapter = new PhotoListAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only a pull from the header starts a reload; a pull from any other side starts
				// no request here.
				if (refreshView.isHeaderShown()) {
					initData(false);
				}
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The current time, formatted with the flag value given to DateUtils, is appended
				// to the last-updated label.
				String label = DateUtils
						.formatDateTime(PhotoListActivity.this,
								System.currentTimeMillis(),
								131584);
				// 下拉刷新
				if (firstVisibleItem == 0) {
					gridView.getLoadingLayoutProxy()
							.setRefreshingLabel(
									getResources().getString(
											R.string.refreshing));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.releasetorefersh));
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				} else {
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ label);
				}
			}
		});
		gridView.setOnItemClickListener(this);
	}

	private void initData(final boolean isLoad) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r",
						"photomake/loadPhotoAlbumListWithOrderDetailID");
				map.put("orderdetailid", orderid);
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL,
							1, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as text, so a missing code becomes "null" and is treated
				// as a failure.
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> extraInfo = (Map<String, Object>) result
							.get("extraInfo");
					// Only the exact text "false" greys the button; "true" or a missing key
					// ("null") turns it black.
					if ("false".equals("" + extraInfo.get("isSelectedAll"))) {
						btnCommit.setTextColor(Color.GRAY);
					} else {
						btnCommit.setTextColor(Color.BLACK);
					}
					List<Map<String, Object>> photos = (List<Map<String, Object>>) result
							.get("results");
					// The results list replaces the adapter's data rather than adding to it.
					adapter.setData(photos);

				} else {
					showToast("" + result.get("errorStr"));
				}
				// Runs after both success and failure, so the pull indicator always stops.
				gridView.onRefreshComplete();
			};
		};
		task.execute("");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData(false);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's map is wrapped in Definedtypes so it can travel as the serializable
		// "data" extra alongside orderid.
		Map<String, Object> map = adapter.getData(position);
		Definedtypes dt = new Definedtypes(map);
		Intent intent = new Intent(this, PhotoSelectActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("data", dt);
		startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Nothing here checks the button colour, so the commit request is sent even while the button
	 * is grey.
	 */
	public void onCommit(View v) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/update");
				map.put("id", orderid);
				// Updates the order detail whose id is orderid, sending the fixed orderaction
				// value "91".
				map.put("orderaction", "91");
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL,
							0, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// On success the result is RESULT_OK and the screen closes; on failure the error
				// text is shown and the screen stays open.
				if ("0".equals("" + result.get("errorCode"))) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("" + result.get("errorStr"));
				}
			};
		};
		task.execute("");
	}
}
