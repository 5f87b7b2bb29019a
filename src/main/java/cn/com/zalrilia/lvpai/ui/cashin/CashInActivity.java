/*
 * Lists the user's withdrawal requests page by page in a pull-to-refresh list and opens the add
 * and detail screens. pageIndex is shared state: a pull-down resets it to 1, a pull-up increments
 * it, and loadData sends it together with pageSize. A response for page 1 replaces mDatas, while
 * later pages are appended. Both child screens are started with REQ_CASHIN.
 */
package cn.com.zalrilia.lvpai.ui.cashin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CashInAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*提现列表*/
public class CashInActivity extends AppBaseActivity {

    private PullToRefreshListView mListView;
    private CashInAdapter adapter;
    private Context context;
    private ImageView empty_view;
    /**
     * One-based page number sent as "page"; it changes only in the refresh listener and in
     * onActivityResult.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

    /**
     * Both child screens use this one code, so the result handler treats an added request and a
     * cancelled one alike.
     */
    private int REQ_CASHIN=121;
    @Override
    public void initView() {
        setContentView(R.layout.activity_cash_in);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        initHeader(this, R.string.tv_cashindlist , R.string.btn_cashin,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivityForResult(CashInActivity.this, CashInEditActivity.class, "Add",REQ_CASHIN);

            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        empty_view.setVisibility(View.GONE);
        adapter = new CashInAdapter(context, mDatas);
        mListView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up loading of the next page, which the listener
        // tells apart with isHeaderShown.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void addEvent() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with pages 1 and 2 shown, a pull-up sends page 3 and appends its
                // rows, while a pull-down sends page 1 and clears the list before adding the new
                // rows.
                if (refreshView.isHeaderShown()) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                // Passes false here, whereas initData and onActivityResult pass true; the flag
                // goes on to requestDataWithRefresh.
                loadData(false);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the list's refresh header, hence the -1
                UIHelper.startActivityForResult(CashInActivity.this, CashDetailActivity.class,  "detail",REQ_CASHIN, mDatas.get(position-1).get("id")+"" );

            }
        });
    }

    @Override
    public void initData() {
        loadData(true);
    }

    private void loadData(boolean flag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "userActionMoney/list");
        map.put("page", pageIndex);
        map.put("size", pageSize);
        requestDataWithRefresh(map, flag, new OnRefreshRequestListener() {

            @Override
            public void onSuccess(Map<String, Object> mAllDatas) {
                List currentDatas = (List) mAllDatas.get("results");
                if (currentDatas != null && currentDatas.size() > 0) {
                    // An empty page leaves mDatas untouched. A pull-down that returns nothing
                    // keeps the old rows, and pageIndex stays advanced after an empty pull-up.
                    if (pageIndex == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(currentDatas);
                    adapter.notifyDataSetChanged();
                }
                // The empty image follows the size of the accumulated list, not the size of the
                // page just fetched.
                empty_view.setVisibility(mDatas.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                // Ends the pull animation so the list accepts the next pull.
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==REQ_CASHIN){
                // Reload from page 1 after a request was added on the edit screen or cancelled on
                // the detail screen.
                pageIndex = 1;
                loadData(true);
            }
        }
    }
}
