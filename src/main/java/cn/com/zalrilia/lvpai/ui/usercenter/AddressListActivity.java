/*
 * Shows the user's delivery addresses in a pull-to-refresh list, reloading them from the server on
 * every resume and on each pull. Started with the "select" action it acts as a picker: tapping a
 * row writes that address into the launching intent and returns it with RESULT_OK. The back button
 * and back key return RESULT_OK with no address data. The header button opens the management
 * screen. The first load that comes back empty opens the add screen, and later empty loads do not.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AddressListAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListActivity extends AppBaseActivity {
    private PullToRefreshListView mListView;
    private List<Map<String,Object>> mDatas = new ArrayList<>();
    private AddressListAdapter adapter;
    private AsyncTask<String, String, Map<String, Object>> task;
    private Context context;
    private String title = "";
    private String mAction;
    /**
     * The launching intent is kept so the item click can put its extras on it and hand it back as
     * the result.
     */
    private Intent intent;
    @Override
    public void initView() {
        setContentView(R.layout.activity_address_list);

        context = AddressListActivity.this;

        intent = getIntent();
        if (intent != null){
            mAction = intent.getAction();
            if (!StringUtils.isEmpty(mAction)){
                // Only the exact "select" action changes the title; any other or missing action
                // falls back to the default title below.
                if (mAction.equals("select")){
                    title = getString(R.string.tv_title_select_address);
                }
            }
        }
        if (StringUtils.isEmpty(title)){
            title = "我的收货地址";
        }
        initHeader(AddressListActivity.this, title, R.string.btn_manage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startActivity(context,AddressListManageActivity.class);
            }
        });

        // 内容
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        adapter = new AddressListAdapter(context, mDatas);
        mListView.setAdapter(adapter);
        // Only pulling down from the top triggers onRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

    }

    @Override
    public void addEvent() {
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK without any of the address extras the item click adds.
                setResult(RESULT_OK);
                finish();
            }
        });

        // 下拉刷新数据
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull refresh passes false; onResume passes true.
                loadData( false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Labels are reset on every scroll: at the top the refresh wording is used,
                // elsewhere the loading wording, and both get the current time appended as the
                // last update label.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),131584);
                if(firstVisibleItem ==0){
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));        //拖动刷新过程中显示文字
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));     //放手刷新时显示文字
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);     //上次刷新时间
                }else{
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicked positions run one ahead of mDatas indexes, e.g. position 1 reads
                // mDatas[0].
                i = i -1;
                Map<String,Object> item = mDatas.get(i);

                intent.putExtra("id",""+item.get("id"));
                intent.putExtra("name",""+item.get("consignee"));
                intent.putExtra("phone",""+item.get("telephone"));
                // The address extra joins the area label and the street address with one space,
                // e.g. areaLabel "X" and address "Y" give "X Y".
                intent.putExtra("address", StringUtils.toString(item.get("areaLabel")) +" "+ item.get("address"));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Set on the first empty load, so the automatic jump to the add screen happens at most once
     * for this instance even though every resume reloads.
     */
    private boolean hasLoad;
    private void loadData(boolean showProgress){
        Map<String,Object> params = new HashMap<>();
        params.put("r","receivingAddress/list");
        requestDataWithRefresh(params, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Cleared before refilling so the list mirrors the latest response; a missing or
                // empty results list leaves it empty.
                mDatas.clear();
                List<Map<String,Object>>  items = (List<Map<String,Object>>) result.get("results");
                if (items != null && items.size() > 0){
                    mDatas.addAll(items);
                } else if (!hasLoad){
                    hasLoad = true;
                    UIHelper.startActivity(context,AddressEditActivity.class,"Add","");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRefreshCompleted() {
                // Ends both the progress shown for onResume loads and the pull indicator.
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up addresses added, changed or deleted on screens opened
        // from here.
        loadData(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK before finishing, then still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
