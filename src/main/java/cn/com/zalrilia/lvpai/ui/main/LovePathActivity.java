/*
 * Shows a city's photos in a pull-to-refresh grid, twenty items per request. onCreate reads the
 * city id from the intent and loads page 1. Pulling down reloads page 1 and pulling up asks for
 * the next page. Each load sends the request from an AsyncTask, then on the UI thread replaces or
 * appends the adapter's data and records the page, or shows the error text. Tapping a cell opens
 * the detail screen with that item's id.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotographsAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographDetailActivity;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LovePathActivity extends BaseActivity {
    private Context context;
    /**
     * This value is sent as the size parameter on every request.
     */
    private final int SIZE = 20;
    private PullToRefreshGridView gridView;
    /**
     * Holds the most recently started load so onDestroy can cancel it.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    private PhotographsAdapter adapter;
    private String cityId;
    /**
     * This is the last page loaded successfully, and only onPostExecute changes it. A failed
     * pull-up leaves it unchanged, so the next pull-up asks for the same page again.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_path);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        // When the caller sent no cityId extra this is null, and it is put into the cityID
        // parameter as it is.
        cityId = getIntent().getStringExtra("cityId");
        initHeader(this, R.string.photographs);
        initView();
        showProgress();
        initData(false);
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // After a cancel, AsyncTask does not call onPostExecute, so a late result cannot reach
            // the views of a destroyed activity.
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }
    private void initView(){
        gridView = (PullToRefreshGridView) findViewById(R.id.photo_gridView);
        adapter = new PhotographsAdapter(context);
        gridView.setAdapter(adapter);
        // BOTH enables pulling from the top and from the bottom; onRefresh tells the two apart by
        // whether the header is shown.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A shown header means a pull from the top, which reloads page 1. Otherwise the
                // footer is being pulled, which fetches the next page.
                if( refreshView.isHeaderShown()) {
                    initData(false);
                } else {
                    initData(true);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The label is rebuilt on every scroll event, so it shows the time of the latest
                // scroll.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), 131584);

                // While the first item is visible the loading layouts get refresh wording; once
                // the grid is scrolled past it they get load-more wording.
                if (firstVisibleItem == 0) {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));// 下来刷新
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));// 释放刷新
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) +label);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));// 刷新时
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));// 下来刷新
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));// 释放刷新
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) +label);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,PhotographDetailActivity.class);
                // Concatenating with an empty string always passes a String extra. A numeric id
                // becomes its digits, and a missing one becomes "null".
                intent.putExtra("id",""+adapter.getData(position).get("id"));
                startActivity(intent);
            }
        });
    }
    private void initData(final boolean more){
        // A pull-up requests page + 1 and every other load requests 1. For example, with page 2 a
        // pull-up asks for 3, and page becomes 3 only if that request succeeds.
        final int p = more ? page + 1 : 1;

        task = new AsyncTask<String, String, Map<String,Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> newParam = new HashMap<String, Object>();
                // r selects the server route; the other keys carry the page number, the page size
                // and the city id.
                newParam.put("r","shootMessage/list");
                newParam.put("page",p);
                newParam.put("size",SIZE);
                newParam.put("cityID",cityId);
                Map<String, Object> map;
                try{
                    map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, newParam, null);
                }catch(Exception e){
                    // Any exception is turned into a map by errorString2map and handed to
                    // onPostExecute like a normal result.
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // The progress dialog and the refresh header are closed before the result is
                // checked, so both end even when the request failed.
                gridView.onRefreshComplete();
                // Success is only an errorCode that reads "0". The number 0 and the string "0"
                // both match, while a missing code becomes "null" and fails.
                if("0".equals(""+result.get("errorCode"))){
                    List<Map<String,Object>> datas = (List<Map<String, Object>>) result.get("results");
                    if(more){
                        adapter.addData(datas);
                        page = p;
                    }else{
                        adapter.setData(datas);
                        page = 1;
                    }
                }else{
                    ToastUtil.show(context,""+result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }
}
