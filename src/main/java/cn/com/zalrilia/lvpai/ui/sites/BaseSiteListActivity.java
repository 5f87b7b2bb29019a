/*
 * Lists shooting bases page by page in a pull-to-refresh list and either opens a base's detail
 * screen or, when launched with the action "select", lets the user pick one base for a trip. Rows
 * live in mDatas, which is handed to the adapter; initData fetches the page in pageIndex and
 * either replaces mDatas (page 1) or appends to it. onRefresh changes pageIndex before calling
 * initData, and onPostExecute steps it back when a later page fails or comes back empty, so the
 * next pull asks for that page again. In select mode, tapping a row marks it checked and stores
 * its id in selId; the header's finish button then saves the choice with updateTrip or simply
 * closes.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.BaseListAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取景基地列表(旅拍行程)
 *
 */

public class BaseSiteListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final int SIZE = 20;
    /**
     * Page requested by the next initData call, counting from 1; onRefresh changes it before each
     * request.
     */
    private int pageIndex = 1; //分页参数默认为1
    private PullToRefreshListView listView; //列表视图
    /**
     * Passed to BaseListAdapter when it is created; this activity edits only this list and then
     * calls notifyDataSetChanged.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>(); //列表数据数组
    private BaseListAdapter adapter; //适配器

    /**
     * The Intent action; "select" turns on base selection for a trip, and any other value or null
     * gives browse mode.
     */
    private String mAction;
    /**
     * Id of the row tapped in select mode, null until the first tap; compared with mid when
     * finishing.
     */
    private String selId; //选中的基地id
    private String id; //行程id
    /**
     * Read from the "mid" extra in select mode, passed to the adapter, and compared with selId to
     * decide whether the trip must be saved.
     */
    private String mid; //选择项id
    private String title = ""; //标题

    private String adType;
    /**
     * When non-empty it is sent as "targetParams" to filter the list.
     */
    private String adValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment);
        ActivityManager.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            adType = intent.getStringExtra("adType");
            adValue = intent.getStringExtra("adValue");
            // mAction is checked for null first, so an Intent without an action falls through to
            // browse mode.
            if (mAction != null && mAction.equals("select")) {
                title = getResources().getString(R.string.tv_title_select_base);
                id = intent.getStringExtra("id"); //获取行程id
                mid = intent.getStringExtra("mid");
                initHeader(this, title, R.string.btn_finish, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With nothing picked (selId empty or "0"), the user is prompted if mid is
                        // also empty or "0", and otherwise the screen just closes; with a pick,
                        // updateTrip runs only when it differs from mid, so an unchanged choice
                        // closes without a request.
                        if (StringUtils.isEmpty(selId) || selId.equals("0")) {
                            if (StringUtils.isEmpty(mid) || mid.equals("0")) {
                                ToastUtil.show(BaseSiteListActivity.this, "请选择基地");
                                return;
                            }
                            finish();
                        } else {
                            if (!selId.equals(mid)) {
                                updateTrip();
                            } else {
                                finish();
                            }
                        }
                    }
                });
            }
        }
        // Browse mode never sets title, so it falls back to the default list heading.
        if (StringUtils.isEmpty(title)) {
            title = "基地列表";
        }
        initHeader(this, title);
        initView();
        initData();
    }

    /**
     * 初始化列表项
     */
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listView);
        adapter = new BaseListAdapter(this, mDatas, mAction, mid);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH); //设置模式是上下拉模式
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull resets to page 1; a footer pull advances first, for example from 2
                // to 3, before the request is sent.
                if (refreshView.isHeaderShown()) {
                    pageIndex = 1; //设置为第一页
                } else {
                    pageIndex++;
                }
                initData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String label = DateUtils.formatDateTime(BaseSiteListActivity.this,
                        System.currentTimeMillis(), 131584);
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
        listView.setOnItemClickListener(this);
    }

    /**
     * 请求数据
     */
    private void initData() {
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A progress dialog is shown for every request, including pulls, and dismissed in
                // onPostExecute.
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("r", "photobase/list"); //字段名
                param.put("page", pageIndex); //传递页码
                param.put("size", SIZE); //设置每页达量
                // targetParams is added only when adValue holds text; otherwise the full list is
                // requested.
                if (!StringUtils.isEmpty(adValue)) {
                    param.put("targetParams", adValue);
                }
                Map<String, Object> readMap;
                try {
                    readMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, param, null);
                } catch (Exception e) {
                    readMap = ErrorToastUtils.errorString2map(e.getMessage()); //错误信息的转换
                }
                return readMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> resultMap) {
                super.onPostExecute(resultMap);
                dismissProgress();
                // The "" + concatenation lets a numeric 0 or the string "0" count as success; a
                // missing errorCode becomes "null" and is treated as an error.
                if ("0".equals("" + resultMap.get("errorCode"))) {

                    List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("results");
                    // Clearing on page 1 must happen before addAll, so that a refresh replaces the
                    // rows instead of appending duplicates.
                    if (pageIndex == 1) {
                        mDatas.clear(); //清空list集合数据
                    }

                    if (list != null && list.size() > 0) {
                        mDatas.addAll(list);
                    } else {
                        // An empty later page undoes the increment: a pull from 2 to 3 that
                        // returns nothing sets pageIndex back to 2, so the next footer pull asks
                        // for 3 again.
                        if (pageIndex > 1) { //如果当前是大于第一页的，减一，使获得数据重新进行
                            pageIndex--;
                        }
                    }
                    adapter.notifyDataSetChanged(); //通知数据适配器数据发生改变
                } else {
                    // A failed request rolls back a load-more increment in the same way, while
                    // page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    Toast.makeText(BaseSiteListActivity.this, "" + resultMap.get("errorStr"), Toast.LENGTH_SHORT).show(); //错误信息显示
                }
                // Runs on every outcome, so the pull-to-refresh indicator always stops.
                listView.onRefreshComplete(); //结束刷新操作
            }
        };
        task.execute("");
    }

    /**
     * 更新行程数据
     */
    private void updateTrip() {
        AsyncTask<String, String, Map<String, Object>> taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> param = new HashMap<String, Object>();
                // Saves selId as the trip's base, sending the trip id from the Intent and a fixed
                // tripStep of "1".
                param.put("r", "userTrip/update");
                //参数封装map集合
                param.put("photobaseID", selId); //基地id
                param.put("tripStep", "1");
                param.put("id", id); //行程id
                Map<String, Object> readMap;
                try {
                    readMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, param, null);
                } catch (Exception e) {
                    readMap = ErrorToastUtils.errorString2map(e.getMessage()); //错误信息的转换
                }
                return readMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> resultMap) {
                super.onPostExecute(resultMap);
                dismissProgress();
                if ("0".equals("" + resultMap.get("errorCode"))) {
                    // The screen closes only after the server confirms the save; on error a toast
                    // appears and the user can press finish again.
                    finish();
                } else {
                    ToastUtil.show(BaseSiteListActivity.this, "" + resultMap.get("errorStr"));
                }
            }
        };
        taskUpdate.execute("");
    }

    /**
     * 行程详情页跳转与基地选择
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mAction != null && mAction.equals("select")) {
            // Every row is unchecked first, so only one row is ever marked as checked.
            for (int x = 0; x < mDatas.size(); x++) {
                mDatas.get(x).put("isChecked", false);
            }
            /*点击选择事件赋值*/
            Map<String, Object> selItem = mDatas.get(position - 1);
            // The "" + concatenation stores the id as a string, so the equals checks against mid
            // and "0" in the finish handler compare text.
            selId = "" + selItem.get("id");
            mDatas.get(position - 1).put("isChecked", true);

            adapter.notifyDataSetChanged();
        } else {
            // In browse mode the tapped row's id is passed to the detail screen as the "baseid"
            // extra, using the same one-row offset.
            Map<String, Object> dataMap = adapter.getData(position - 1);
            Intent intent = new Intent(BaseSiteListActivity.this, BaseSiteInfoDetailActivity.class);
            intent.putExtra("baseid", "" + dataMap.get("id"));
            startActivity(intent);
        }
    }
}
