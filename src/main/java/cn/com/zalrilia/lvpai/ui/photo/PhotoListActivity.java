/*
 * Shows the albums of one order detail in a pull-to-refresh grid and lets the user submit the
 * whole selection. The order detail id arrives as the "orderid" intent extra. The list request,
 * item clicks and the commit request all reuse it. initData fetches the album list on a background
 * AsyncTask, fills the adapter and colours the header's right button. It runs on create, on a pull
 * from the top, and on every restart, so changes made in PhotoSelectActivity show up on return.
 * The right header button calls onCommit, which posts an order update and finishes with RESULT_OK
 * on success.
 */
package cn.com.zalrilia.lvpai.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotoListAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private PullToRefreshGridView gridView;
	private PhotoListAdapter adapter;
	
	/**
	 * Holds whichever load or commit task was started last; each call to initData or onCommit
	 * replaces it with a new task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	
	private String orderid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_list);
		ActivityManager.getInstance().addActivity(this);
		
		// The header's right button submits through onCommit; initData later greys or darkens its
		// text but does not disable it.
		initHeader(this, R.string.photo_list, R.string.btn_submit_set, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommit();
			}
		});
		
		// Read before initData, whose background request sends it as orderDetailID.
		orderid = getIntent().getStringExtra("orderid");
		initView();
		initData(false);
		
	}
	private void initView(){
		gridView = (PullToRefreshGridView)findViewById(R.id.gridview);
		adapter = new PhotoListAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only a pull from the top reloads; a pull from the bottom is ignored, so the list
				// is never paged and is fetched whole each time.
				if(refreshView.isHeaderShown()){
					//下拉刷新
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
				//刷新时
				String label = DateUtils.formatDateTime(PhotoListActivity.this, System.currentTimeMillis(),
						131584);
				// The indicator texts are swapped on every scroll: at the top of the grid they
				// describe refreshing, otherwise loading, and the last-updated text carries the
				// current time formatted by DateUtils.
				if(firstVisibleItem==0){
					//下拉刷新
					gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
					gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
					gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
					// 显示最后更新的时间
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime)
							+ label);
				}else{
					//上拉刷新
					gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
					gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
					// 显示最后更新的时间
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime)
							+ label);
				}
			}
		});
		gridView.setOnItemClickListener(this);
	}
	
	private void initData(final boolean init){
		// A new task is built on each call because an AsyncTask instance can only be executed
		// once.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result = null;
				Map<String, Object> para = new HashMap<String, Object>();
				para.put("r",  "orderFactoryGoods/list");
				para.put("orderDetailID", orderid);
				try {
					// An exception from the request or parsing is turned into an error map, so
					// onPostExecute receives a map on the failure path as well.
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, para,null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// Prefixing "" turns the value into text, so a numeric 0 and the string "0" both
				// count as success; a missing errorCode becomes "null" and takes the error branch.
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> extraInfo = (Map)result.get("extraInfo");
					// The flag is compared as text: only "false" greys the button, and any other
					// value, including a missing key read as "null", turns it black.
					if("false".equals(""+extraInfo.get("isSelectedAll"))){
						//未完成所有挑选，灰色
						btnRight.setTextColor(Color.GRAY);
					}else{
						//完成所有挑选，黑色
						btnRight.setTextColor(Color.BLACK);
					}
					
					List<Map<String, Object>> photos = (List)result.get("results");
					adapter.setData(photos);
				}else{
					showToast(""+result.get("errorStr"));
				}
				// Called after both branches so the pull indicator stops even when the load
				// failed.
				gridView.onRefreshComplete();
			}
		};
		task.execute("");
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity comes back to the foreground, for example after
		// PhotoSelectActivity closes, so the selection state and button colour match the server.
		initData(false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = adapter.getData(position);
		
		// The clicked album's map is wrapped in Definedtypes and handed to PhotoSelectActivity as
		// the "data" extra, next to the order id and album id.
		Definedtypes object = new Definedtypes(map);
		
		Intent it = new Intent(PhotoListActivity.this,PhotoSelectActivity.class);
		it.putExtra("orderid", orderid);
		// The album id is sent as text under the key "ablumid"; a missing id would arrive as
		// "null".
		it.putExtra("ablumid", ""+map.get("id"));
		it.putExtra("data", object);
		startActivity(it);
	}
	
	/**
	 * Posts an order update with action code "91" for this order detail. On success it returns
	 * RESULT_OK to the caller and closes; otherwise the activity stays open and shows errorStr.
	 */
	public void onCommit(){
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result = null;
				Map<String, Object> para = new HashMap<String, Object>();
				para.put("r", "orderdetail/update");
				para.put("id", orderid);
				para.put("orderaction", "91");
				try {
					// This request passes 0 as the second argument to JsonUtils, where the list
					// request passes 1.
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,0,para,null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
                //提交成功
                if ("0".equals("" + result.get("errorCode"))) {
                	setResult(Activity.RESULT_OK);
                	finish();
                } else {
                    showToast("" + result.get("errorStr"));
                }
                
			}
		};
		task.execute("");
	}

}
