/*
 * Shows a paged list of shooting bases for one city, loaded from the app server into a
 * pull-to-refresh list. onCreate reads a title, an optional JSON string and a city ID from the
 * launching Intent, builds the list, merges the JSON into map, shows a progress dialog and
 * requests page 1. Pulling the header reloads page 1 and replaces the adapter's rows, while
 * pulling the footer requests the page after the last one loaded and appends it. The page field
 * moves only after a successful response, so a failed load-more is retried with the same page
 * number on the next pull.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.BaseInfoAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取景基地信息列表页
 *
 */
public class BaseSiteInfoListActivity extends BaseActivity {
    private PullToRefreshListView listView; //列表视图
    private BaseInfoAdapter adapter; //适配器
    /**
     * Sent as "size" with every request, so each page asks for up to 20 rows.
     */
    private final int SIZE = 20;
    private AsyncTask<String, String, Map<String, Object>> task; //任务
    /**
     * Number of the last page shown successfully; written only in onPostExecute on success, and
     * reset to 1 after a header refresh.
     */
    int page; //页码
    Map<String, Object> map; //传入的json数据
    private String title;
    /**
     * Sent unchanged as the "cityID" request parameter; onCreate overwrites it with the Intent
     * extra, which is null when that extra is absent.
     */
    private String cityID = ""; //选择城市的ID

    /**
     * map is created here so that initJsonData can putAll into it during onCreate.
     */
    public BaseSiteInfoListActivity() {
        map = new HashMap<String, Object>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info_list);
        ActivityManager.getInstance().addActivity(this);
        title = getIntent().getStringExtra("title");
        String json = getIntent().getStringExtra("json");
        /*获取城市ID*/
        cityID = getIntent().getStringExtra("cityID");
        initHeader(this, title);
        initView();
        initJsonData(json);
        // The dialog shown here is dismissed by the first request's onPostExecute; later pulls
        // rely on the list's own refresh indicator.
        showProgress(); //显示对话框
        initData(false);
    }

    /**
     * 初始化
     */
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listView);
        adapter = new BaseInfoAdapter(this);
        listView.setAdapter(adapter);
        // BOTH lets the user pull the header to reload and the footer to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means a pull-down at the top, so page 1 is reloaded; otherwise
                // the footer was pulled and the next page is appended.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The current time is formatted for the "last updated" label and recomputed on
                // every scroll callback.
                String label = DateUtils.formatDateTime(BaseSiteInfoListActivity.this,
                        System.currentTimeMillis(), 131584);
                // At the top of the list the labels use refresh wording; further down they use
                // load-more wording, since the footer is the part the user can pull there.
                if (firstVisibleItem == 0) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.refreshing));
                    listView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltorefresh));
                    listView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.releasetorefersh));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime)
                                    + label);
                } else {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.loading));
                    listView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime)
                                    + label);
                }
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param json
     */
    private void initJsonData(String json) {
        // A null json (extra absent) leaves map empty; malformed JSON is only printed, so map
        // keeps whatever it already held.
        if (json != null) {
            try {
                Map<String, Object> jsonMap = JsonUtils.string2map(json);
                map.putAll(jsonMap);
            } catch (JsonTransformException e) {
                e.printStackTrace(); //打印异常信息
            }
        }
    }

    /**
     * 网络加载数据
     *
     * @param isMore
     */
    private void initData(boolean isMore) {
        // The page is fixed before the task starts: with page 3, a footer pull requests 4 and a
        // header pull requests 1, and page itself is not changed here.
        final int pageToLoad = isMore ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... strings) {
                Map<String, Object> param = new HashMap<String, Object>();
                /*添加固定参数*/
                param.put("r", "photobase/list");
                param.put("page", pageToLoad); //设置页码
                param.put("size", SIZE); //设置每页数量
                param.put("cityID", cityID);//设置城市筛选
                Map<String, Object> readMap;
                try {
                    // Any exception is turned by ErrorToastUtils.errorString2map into the map
                    // handed to onPostExecute, so it goes through the same errorCode check as
                    // server responses.
                    readMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, param, null);
                } catch (Exception e) {
                    readMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return readMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> resultMap) {
                super.onPostExecute(resultMap);
                dismissProgress();
                // Success means errorCode prints as "0"; the "" + concatenation matches both a
                // numeric 0 and the string "0", and turns a missing key into "null", which fails.
                if ("0".equals("" + resultMap.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("results");
                    if (isMore) { //如果是加载更多时
                        adapter.addData(list);
                        // page is advanced only here, after the rows are appended, so the next
                        // footer pull continues from the page that actually loaded.
                        page = pageToLoad;
                    } else {
                        adapter.setData(list);
                        page = 1;
                    }
                } else {
                    Toast.makeText(BaseSiteInfoListActivity.this, "" + resultMap.get("errorStr"), Toast.LENGTH_SHORT).show(); //错误信息显示
                }
                // Runs on success and on failure, so the pull indicator always stops.
                listView.onRefreshComplete(); //结束刷新操作
            }
        };
        task.execute("");
    }

}
