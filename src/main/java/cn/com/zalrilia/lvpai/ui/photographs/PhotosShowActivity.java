/*
 * Lists sample photo shows in a pull-to-refresh grid, fetching each page from Constant.APPURL in
 * an AsyncTask. onCreate reads the photobaseid and optional json extras, builds the view, merges
 * the JSON into the request map and loads page 1. Every request reuses that one map field, so keys
 * from the JSON persist across loads, while r, page, size and photobaseid are written again each
 * time. Tapping an item opens PhotosShowDetailActivity with its id.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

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
import cn.com.zalrilia.lvpai.adapter.PhotosShowAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 样片展示列表
 */
public class PhotosShowActivity extends BaseActivity {

    private PullToRefreshGridView gridView;

    private PhotosShowAdapter adapter;

    /**
     * Last page loaded successfully. It moves forward only inside onPostExecute on success.
     */
    int page;
    private final int SIZE = 20;
    private String photobaseid;

    /**
     * Shared by every request. initJsonData fills it first, and each doInBackground then
     * overwrites r, page and size on top, replacing any JSON keys with those names.
     */
    Map<String, Object> map = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photographs_activity);
        ActivityManager.getInstance().addActivity(this);
        initHeader(this, getResources().getString(R.string.photographs), R.color.white);
        // photobaseid may be absent. If it is null or empty, requests are sent without it.
        photobaseid = getIntent().getStringExtra("photobaseid");
        String json = getIntent().getStringExtra("json");
        // initView must run before initData because onPostExecute uses adapter and gridView.
        // initJsonData also runs first, so the JSON keys are already in the map for the first
        // request.
        initView();
        initJsonData(json);
        initData(false);
    }

    private void initView() {
        ((MyTextView) findViewById(R.id.title)).setText("样片展示");
        gridView = (PullToRefreshGridView) findViewById(R.id.photo_gridView);
        adapter = new PhotosShowAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A header pull reloads page 1; a footer pull requests the next page.
                if (refreshView.isHeaderShown()) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                String label = DateUtils.formatDateTime(PhotosShowActivity.this, System.currentTimeMillis(),
                        131584);
                // The labels follow the grid position: at the top (first visible item 0) they
                // describe a refresh, otherwise loading more; the date flag is passed unchanged.
                if (firstVisibleItem == 0) {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.releasetorefersh));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotosShowActivity.this, PhotosShowDetailActivity.class);
                // The id is concatenated into a string, so a missing id is sent as "null".
                intent.putExtra("id", "" + adapter.getData(position).get("id"));

                startActivity(intent);
            }
        });
    }

    private void initJsonData(String json) {
        // A null json extra leaves the map empty. A parse failure is printed, and requests then go
        // out without those keys.
        if (json != null) {
            try {
                Map<String, Object> jsonMap = JsonUtils.string2map(json);
                map.putAll(jsonMap);
            } catch (JsonTransformException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData(boolean more) {
        int p = 1;
        // For example, page 2 with more set requests page 3; a refresh requests page 1.
        if (more) {
            p = page + 1;
        }
        final int finalP = p;
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... arg0) {
                // The shared field is changed here on the background thread, so each load writes
                // its own page into the same map.
                map.put("r", "photoshow/list");
                map.put("page", finalP);
                map.put("size", SIZE);
                if (!StringUtils.isEmpty(photobaseid)) {
                    map.put("photobaseid", photobaseid);
                }
                Map<String, Object> resultMap = null;
                try {
                    String url = Constant.APPURL;
                    resultMap = JsonUtils.getMapForUrlWithDefaultHeader(url, 1, map, null);

                } catch (Exception e) {
                    // Any exception is turned into a result map from its message, so onPostExecute
                    // receives that map instead of the exception.
                    resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {

                super.onPostExecute(result);
                dismissProgress();
                // Success means errorCode reads as "0" once converted to a string, which works for
                // a numeric or a string code. Any other code shows errorStr in a toast and leaves
                // the data and page unchanged.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    if (more) {
                        adapter.addData(list);
                        // Only a successful load-more advances page, so a failed one retries the
                        // same page.
                        page = finalP;
                    } else {
                        adapter.setData(list);
                        page = 1;
                    }
                } else {
                    Toast.makeText(PhotosShowActivity.this, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches, so the pull indicator stops even after an error.
                gridView.onRefreshComplete();
            }
        };
        task.execute("");
    }
}
