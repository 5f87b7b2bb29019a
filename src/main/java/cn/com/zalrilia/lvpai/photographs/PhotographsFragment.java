/*
 * Shows a paged grid of shoot listings fetched from the app server, where pulling down reloads the
 * first page and pulling up appends the next one. onCreateView builds the grid and wires a refresh
 * listener that calls initData with more=false or true. initData runs an AsyncTask whose
 * background step requests one page of SIZE items and whose UI step replaces or extends the
 * adapter data and records the page number. The progress dialog lives from onCreate to onDestroy
 * and is shown and dismissed around each request, while onDestroyView cancels the running task and
 * drops the view references. Tapping an item opens the detail screen with that item's id.
 */
package cn.com.zalrilia.lvpai.photographs;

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
import android.widget.GridView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographsFragment  extends Fragment{
	
	private PullToRefreshGridView gridView;
	private PhotographsAdapter adapter;
	/**
	 * Last page number that loaded without error; it is written only in onPostExecute on success,
	 * so a failed load-more leaves it unchanged and the next pull-up asks for the same page again.
	 */
	int page;
	private final int SIZE=20;
	private static PhotographsFragment fragment;
	private AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;
	public PhotographsFragment(){
	}
	
	/**
	 * Returns one shared instance held in the static field, creating it on the first call; every
	 * later call returns that same object.
	 */
	public static PhotographsFragment getInstance(){;
		if(fragment==null){
			fragment=new PhotographsFragment();
		}
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment rather than per view, because onDestroyView only dismisses it
		// and onDestroy is where the reference is cleared.
		dg=new MyProgressDialog(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(task!=null){
			// After cancel, AsyncTask does not deliver onPostExecute, so a late response will not
			// reach the adapter and grid view that are nulled just below.
			task.cancel(false);
			task=null;
		}
		dg.dismiss();
		gridView=null;
		adapter=null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dg=null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.photographs_fragment, null);
		gridView=(PullToRefreshGridView) view.findViewById(R.id.photo_gridView);
		adapter=new PhotographsAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A visible header means the pull came from the top (reload page 1); otherwise it
				// came from the bottom footer (load the next page).
				boolean headerShown = refreshView.isHeaderShown();
				if (headerShown) {
					initData(false);
				} else {
					initData(true);
				}
			
			
			}
		});
		//更改刷新/加载 提示内容
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Current time text appended to the last-updated label, recomputed on every scroll
				// callback so it matches the moment of the pull.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						131584);
				if(firstVisibleItem==0){//顶端就是刷新头
					gridView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));
					gridView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));
					gridView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));
					gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);
				}else{
					// Away from the top, the same proxy shows load-more wording, since the next
					// pull can only come from the footer.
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
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				Intent intent=new Intent(getActivity(), PhotographDetailActivity.class);
				// The id is turned into a string by concatenation, so an item without an "id" key
				// sends the text "null".
				intent.putExtra("id", ""+adapter.getData(position).get("id"));
				startActivity(intent);
			}
		});
		// Every new view starts from page 1, which also resets page through onPostExecute.
		initData(false);
	
		return view;
	}
	
	private void initData(final boolean more) {
		// The target page is fixed before the task starts and captured as final; for example, with
		// page=3, a pull-up requests page 4, and page becomes 4 only if that request succeeds.
		final int p;
		if(more){
			p=page+1;
		}else{
			p=1;
		}
		 task=new AsyncTask<String, String, Map<String,Object>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("r", "shootMessage/list");
				params.put("page", p);
				params.put("size", SIZE);
				Map<String, Object> jsonMap=null;
				try {
					jsonMap=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, params, null);
				} catch (Exception e) {
					// The exception message is turned into a result map, so network or parse
					// failures reach onPostExecute and are handled by the same errorCode check as
					// server errors.
					jsonMap=ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return jsonMap;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Comparing the string form accepts errorCode as either the number 0 or the text
				// "0"; anything else shows errorStr as a toast.
				if("0".equals(""+result.get("errorCode"))){
					List<Map<String, Object>> list=(List<Map<String, Object>>) result.get("results");
					if(more){
						adapter.addData(list);
						page=p;
					}else{
						adapter.setData(list);
						page=1;
					}
				}else{
					Toast.makeText(getActivity(), ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
				}
				// Runs on success and on failure alike, so the header or footer stops its
				// refreshing state either way.
				gridView.onRefreshComplete();
			}
			
		};
		task.execute("");
	}
	
	
	
}
