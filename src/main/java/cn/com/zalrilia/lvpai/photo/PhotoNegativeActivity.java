/*
 * Shows a pull-to-refresh grid of an order's photos so the user can mark photos for retouching,
 * and only lets them continue once the marked count reaches the maximum. onCreate reads the
 * "orderid" extra, builds the views, then initData runs a background request whose result fills
 * countEpic, countEpicMax, the title and the PhotoNegativeAdapter. The adapter writes the same
 * public counters and title after each checkbox toggle, so the two classes share that state.
 * Pulling the grid runs the same full load again, and the next button opens PhotoListActivity only
 * when countEpic is not below countEpicMax.
 */
package cn.com.zalrilia.lvpai.photo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挑选底片
 *
 */
public class PhotoNegativeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton btnBack;
	private Button btnNext;
	private PullToRefreshGridView gridView;
	private PhotoNegativeAdapter adapter;

	/**
	 * Comes from the "orderid" extra. It is sent as orderdetailid in the load and passed on to
	 * PhotoListActivity.
	 */
	private String orderid;

	/**
	 * Public because PhotoNegativeAdapter rewrites the counter text after each toggle.
	 */
	public TextView title;
	
	/**
	 * Holds only the most recent load; each initData call replaces it.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;

	private MyProgressDialog dg;

	/**
	 * Filled from the server's extraInfo by this activity and by the adapter. Both start at 0, so
	 * before the first successful load the check in onClick lets next through.
	 */
	public int countEpic;
	public int countEpicMax;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_negative_activity);
		dg = new MyProgressDialog(this);
		orderid = getIntent().getStringExtra("orderid");
		// Views must exist before initData, because onPostExecute writes to title, adapter and
		// gridView.
		initView();
		initData();
	}

	private void initView() {

		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);

		btnNext = (Button) findViewById(R.id.next);
		btnNext.setTypeface(MyApplication.getInstanceTypeface());
		btnNext.setOnClickListener(this);

		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		adapter = new PhotoNegativeAdapter(this);
		gridView.setAdapter(adapter);
		// A pull always reloads the whole list. Page 1 with size 9999 is requested again rather
		// than appended.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				initData();
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The label is rebuilt with the current time on every scroll callback, so the
				// last-updated text shows when the list was last scrolled.
				String label = DateUtils.formatDateTime(
						PhotoNegativeActivity.this,
						System.currentTimeMillis(),
						131584);
				// At the top of the grid the proxy shows the refresh labels. Anywhere else it
				// shows the loading labels, with the same text for pull and release.
				if (firstVisibleItem == 0) {
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					gridView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getResources().getString(
											R.string.lastrefreshtime) + label);
				} else {
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getResources().getString(
											R.string.lastloadingtime) + label);
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the request, so the dialog covers the whole network
				// call.
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photo/list");
				map.put("orderdetailid", orderid);
				// Album id 0, page 1 and size 9999 ask for all of the order's photos in a single
				// page.
				map.put("photoalbumid", 0);
				map.put("page", 1);
				map.put("size", 9999);
				Map<String, Object> back = null;
				try {
					back = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					// An exception is turned into a result map, so failures reach onPostExecute
					// and go through the same errorCode/errorStr check instead of escaping the
					// worker thread.
					back = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return back;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Appending "" makes a string or an integer zero both compare equal to "0". A
				// missing code becomes "null" and takes the error branch.
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String, Object> extraInfo = (Map<String, Object>) result
							.get("extraInfo");
					
					// The casts need the parsed JSON to hold these counters as Integer values.
					countEpic = (Integer) extraInfo.get("countEpic");
					countEpicMax = (Integer) extraInfo.get("countEpicMax");

					// For example, countEpic 3 and countEpicMax 10 give "挑选精修底片(3/10)".
					title.setText("挑选精修底片("+countEpic+"/"+countEpicMax+")");

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> photos = (List<Map<String, Object>>) result
							.get("results");
					// setData replaces the rows and rebuilds the adapter's full-size URL array.
					adapter.setData(photos);
				} else {
					showToast(result.get("errorStr") + "");
				}
				// Called on both branches, so the pull header retracts even after an error.
				gridView.onRefreshComplete();
			}
		};
		task.execute("");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// For example, with 3 of 10 chosen the toast asks for 10 - 3 = 7 more; at 10 of 10 the
			// next screen opens.
			if(countEpic<countEpicMax){
				showToast("您还可以挑选"+(countEpicMax-countEpic)+"张底片！");
			}else{
				intent = new Intent(this, PhotoListActivity.class);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
