/*
 * Lists the chosen photos (isepic 1) of one album in an order as a pull-to-refresh grid, with a
 * title showing the album's selected count in red. onCreate reads "orderid" and a Definedtypes
 * "data" extra whose map supplies the album id, and it closes the screen if that map is null.
 * initData(more) either reloads page 1 into PhotoSelectAdapter or appends page+1, and it keeps
 * page and frameMap in step with the last successful response. A result for PHOTOFRAME with
 * RESULT_OK reloads from page 1.
 */
package cn.com.zalrilia.lvpai.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectActivity extends BaseActivity{
	
	private PullToRefreshGridView gridView;
	private MyTextView tvTitle;
	private PhotoSelectAdapter adapter;
	
	private String orderid;
	
	private AsyncTask<String, String, Map<String, Object>> task;
	
	private MyProgressDialog dg;
	
	/**
	 * The album map from the intent; its "id" is sent as photoalbumid.
	 */
	public Map<String, Object> data;
	
	/**
	 * Page size sent with every request, so one page normally holds the whole album.
	 */
	private final int SIZE = 9999;
	
	/**
	 * Number of the last page loaded. It is 0 until the first success, reset to 1 on a reload and
	 * advanced only after an append succeeds.
	 */
	int page;
	
	/**
	 * Request code that onActivityResult matches to trigger a reload.
	 */
	public final int PHOTOFRAME = 1;
	
	/**
	 * The last successful response's extraInfo, kept public.
	 */
	public Map<String,Object> frameMap;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		orderid = getIntent().getStringExtra("orderid");
		Definedtypes object = (Definedtypes) getIntent()
				.getSerializableExtra("data");
		data = object.getMap();
		// A null map ends the screen before any view or request is set up; the return stops
		// initView and initData from running.
		if (data == null) {
			finish();
			return;
		}
		initView();
		initData(false);
	};
	
	private void initView(){
		tvTitle = (MyTextView) findViewById(R.id.title);
		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		adapter = new PhotoSelectAdapter(this);
		gridView.setAdapter(adapter);
		// Only the pull-from-start gesture is enabled on the grid.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A header pull reloads from page 1; any other refresh asks for the next page.
				if(refreshView.isHeaderShown()){
					initData(false);
				}else{
					initData(true);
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
				// Rebuilt with the current time on each scroll callback; the top and non-top
				// branches below choose refresh or loading labels.
				String label = DateUtils.formatDateTime(
						PhotoSelectActivity.this,
						System.currentTimeMillis(),
						131584);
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
	
	private void initData(final boolean more){
		// Computed before the task starts: with page 2, more gives 3, and otherwise 1. page itself
		// changes only after a successful response.
		final int p = more?page+1:1;
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photo/list");
				map.put("orderdetailid", orderid);
				// Sent as a string, so a missing album id becomes "null".
				map.put("photoalbumid", "" + data.get("id"));
				map.put("page", p);
				map.put("size", SIZE);
				map.put("isepic", 1);
				Map<String, Object> back = null;
				try {
					back = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					back = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return back;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Same success test as elsewhere: string or integer zero passes, and a missing
				// code does not.
				if ("0".equals(result.get("errorCode") + "")) {
					
					frameMap = (Map<String, Object>) result.get("extraInfo");
					Map<String, Object> photoAlbum = (Map<String, Object>)frameMap.get("photoAlbum");
					String name = "选择相片";
					// For example, status "5" gives "选择相片5". The span runs from 4 (the length of
					// the name) to 5, so only the count is red. A missing value shows "null".
					String status = photoAlbum.get("selectedCountLocal")+"";
					SpannableString ss =new SpannableString(name+status); 
					ss.setSpan(new ForegroundColorSpan(Color.RED),name.length(),(name+status).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					tvTitle.setText(ss);
					
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					// On failure neither branch runs, so page stays as it was and the next pull
					// retries the same page number.
					if (more) {
						adapter.addData(list);
						page = p;
					} else {
						adapter.setData(list);
						page = 1;
					}
				} else {
					showToast(result.get("errorStr") + "");
				}
				// Called after success and failure alike, so the pull header always retracts.
				gridView.onRefreshComplete();
			}

		};
		task.execute("");
	}
	
	/**
	 * Closes the screen. It takes a View so it matches the click-handler signature.
	 */
	public void onBack(View view){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only PHOTOFRAME with RESULT_OK reloads page 1; any other result is ignored.
		switch (requestCode) {
		case PHOTOFRAME:
			if(resultCode==RESULT_OK){
				initData(false);
			}
			break;

		default:
			break;
		}
	}

}
