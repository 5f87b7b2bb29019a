/*
 * Lists the sample photos of one photo base as a pull-to-refresh grid, paging through the server's
 * photoshow list and opening a detail screen for a tapped item. onCreate reads the photobaseid and
 * optional json extras, builds the grid in initView, merges the parsed JSON into the shared
 * request map, and then loads page 1. Each request reuses that map, overwriting the route, page,
 * size and photobaseid keys while keeping any other keys that came from the JSON extra. Pulling
 * down reloads page 1 and replaces the adapter data, while pulling up fetches page+1 and appends
 * it. The page counter advances only after a successful load.
 */
package cn.com.zalrilia.lvpai.photographs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosShowActivity extends BaseActivity {

	private PullToRefreshGridView gridView;
	private PhotosShowAdapter adapter;
	/**
	 * Last page that loaded successfully; it is updated only in onPostExecute, so a failed
	 * load-more retries the same page on the next pull-up.
	 */
	int page;
	private final int SIZE = 20;
	private AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;
	private MyTextView tvTitle;
	/**
	 * Taken from the intent and sent as-is with every request; if the extra is absent, the value
	 * put into the map is null.
	 */
	private String photobaseid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photographs_activity);
		
		// Registers this screen in the application-wide activity list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);
		dg=new MyProgressDialog(this);
		
		photobaseid=getIntent().getStringExtra("photobaseid");
		String json=getIntent().getStringExtra("json");
		initView();
		// The JSON extra must be merged before the first initData call so its keys are already in
		// map when page 1 is requested.
		initJsonData(json);
		initData(false);
	}
	private void initView() {
		tvTitle=(MyTextView) findViewById(R.id.title);
		tvTitle.setText("样片展示");
		gridView = (PullToRefreshGridView) findViewById(R.id.photo_gridView);
		adapter = new PhotosShowAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// A pull on the header reloads from page 1, and a pull on the footer loads the next page.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				boolean headerShown = refreshView.isHeaderShown();
				if (headerShown) {
					initData(false);
				} else {
					initData(true);
				}

			}
		});
		// 更改刷新/加载 提示内容
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Time text for the last-updated label, rebuilt on each scroll callback.
				String label = DateUtils.formatDateTime(PhotosShowActivity.this,
						System.currentTimeMillis(),
						131584);
				if (firstVisibleItem == 0) {// 顶端就是刷新头
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources()
									.getString(R.string.releasetorefersh));
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				} else {
					// When the first visible item is not row 0, the labels switch to load-more
					// wording for the footer.
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources()
									.getString(R.string.lastloadingtime)
									+ label);
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				Intent intent=new Intent(PhotosShowActivity.this, PhotosShowDetailActivity.class);
				// An item with no "id" key yields the string "null" after concatenation.
				intent.putExtra("id", ""+adapter.getData(position).get("id"));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Request parameters shared by every request from this screen: seeded once from the JSON
	 * extra, then partly overwritten before each call.
	 */
	Map<String, Object> map=new HashMap<String, Object>();
	private void initJsonData(String json){
		if(json!=null){
			Map<String, Object> jsonMap;
			try {
				// If parsing fails, the stack trace is printed and map stays as it was, so
				// requests go out with only the four keys set in doInBackground.
				jsonMap=JsonUtils.string2map(json);
				map.putAll(jsonMap);
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
		}
	}

	private void initData(final boolean more) {
		final int p;
		if (more) {
			// For example, with page=2, a pull-up asks for page 3; page becomes 3 only if that
			// response has errorCode 0.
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
			protected Map<String, Object> doInBackground(String... args) {
				// These puts run after the JSON merge, so these four keys win over any same-named
				// keys from the extra, while other extra keys travel with every request.
				map.put("r", "photoshow/list");
				map.put("page", p);
				map.put("size", SIZE);
				map.put("photobaseid", photobaseid);
				Map<String, Object> jsonMap = null;
				try {
					jsonMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					// A thrown exception becomes an error map, so onPostExecute handles it through
					// the errorCode branch and shows its errorStr.
					jsonMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jsonMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Success is errorCode equal to 0 in either number or string form; results is read
				// as a list of item maps.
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
					Toast.makeText(PhotosShowActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
				// Ends the pull-to-refresh state whether the load succeeded or not.
				gridView.onRefreshComplete();
			}

		};
		task.execute("");
	}
	/**
	 * Takes a View so it can serve as a click handler; it closes this screen.
	 */
	public void onBack(View v){
		finish();
	}
}
