/*
 * Lists the user's delivery addresses for management, using the same pull-to-refresh loading as
 * the picker list but with no automatic jump when the list is empty. The add button opens
 * AddressEditActivity with the "Add" action. Tapping a row opens it with "Modify" and the row's id
 * in a bundle, and that screen's Modify mode reads an id extra and loads the record. Because
 * onResume reloads the list, changes saved or deleted there appear on return.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AddressListAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListManageActivity extends AppBaseActivity {
    private PullToRefreshListView mListView;
    /**
     * Holds the last list from the server; handed to the adapter at construction and refilled by
     * loadData.
     */
    private List<Map<String,Object>> mDatas = new ArrayList<>();
    private AddressListAdapter adapter;
    private AsyncTask<String, String, Map<String, Object>> task;
    private Context context;
    private Button btnAdd;

    @Override
    public void initView() {
        setContentView(R.layout.activity_address_list_manage);

        context = AddressListManageActivity.this;

        // 头部
        initHeader(AddressListManageActivity.this, getString(R.string.tv_title_manage_address));

        // 内容
        btnAdd = (Button) findViewById(R.id.btnAdd);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        adapter = new AddressListAdapter(context, mDatas);
        mListView.setAdapter(adapter);
        // Only pulling down from the top triggers onRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void addEvent() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trailing argument is empty because add mode needs no id.
                UIHelper.startActivity(context,AddressEditActivity.class,"Add", "");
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
                // At the top the refresh wording is used, elsewhere the loading wording, each with
                // the current time appended.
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

                Bundle bundle = new Bundle();
                bundle.putString("id",""+item.get("id"));
                // Only the id is passed; the edit screen fetches the rest of the record itself.
                UIHelper.startActivity(context,AddressEditActivity.class,"Modify", bundle);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows the effect of any add, update or delete done in the edit
        // screen.
        loadData(true);
    }

    private void loadData(boolean showProgress){
        Map<String,Object> params = new HashMap<>();
        params.put("r","receivingAddress/list");
        requestDataWithRefresh(params, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Cleared before refilling so removed addresses disappear; a missing or empty
                // results list leaves the list empty.
                mDatas.clear();
                List<Map<String,Object>>  items = (List<Map<String,Object>>) result.get("results");
                if (items != null && items.size() > 0){
                    mDatas.addAll(items);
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
}
