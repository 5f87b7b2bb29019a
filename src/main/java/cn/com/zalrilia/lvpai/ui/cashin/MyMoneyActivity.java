/*
 * Shows the user's balance and a paged pull-to-refresh list of money log entries, with a button
 * that opens the withdrawal list. Paging works as in the withdrawal list: pageIndex resets to 1 on
 * a pull-down and increments on a pull-up, and loadData sends it. Page 1 replaces mDatas, while
 * later pages are appended. Each response may also carry "extraInfo", whose "money" value
 * refreshes the balance label.
 */
package cn.com.zalrilia.lvpai.ui.cashin;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.MyMoneyAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*我的账单，默认查看，提现*/
public class MyMoneyActivity extends AppBaseActivity {

    private PullToRefreshListView mListView;
    private MyMoneyAdapter adapter;
    private Context context;
    private ImageView empty_view;
    private MyTextView tv_money;
    /**
     * One-based page number; it is reset or advanced only in the refresh listener.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * MyMoneyAdapter holds this same list, so changing it in place and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_money);
        context = this;
        initHeader(this, R.string.tv_bills);

        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        empty_view.setVisibility(View.GONE);
        adapter = new MyMoneyAdapter(context, mDatas);
        mListView.setAdapter(adapter);

        tv_money= (MyTextView) findViewById(R.id.tv_money);
        Button btn_cashin= (Button) findViewById(R.id.btn_cashin);
        btn_cashin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so this screen does not reload its balance when
                // the withdrawal screens finish.
                UIHelper.startActivity(context, CashInActivity.class);
            }
        });
        // BOTH turns on pull-down and pull-up, which the listener below tells apart with
        // isHeaderShown.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void addEvent() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with pageSize 10 and two pages loaded (20 rows), a pull-up asks for
                // page 3 and appends whatever comes back, while a pull-down asks for page 1 and
                // replaces all 20 rows.
                if (refreshView.isHeaderShown()) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                loadData(false);
            }
        });
    }

    @Override
    public void initData() {
        loadData(true);
    }

    private void loadData(boolean flag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "userMoneyLog/list");
        map.put("page", pageIndex);
        map.put("size", pageSize);
        map.put("userID", "3");
        requestDataWithRefresh(map, flag, new OnRefreshRequestListener() {

            @Override
            public void onSuccess(Map<String, Object> mAllDatas) {
                Map<String, Object> extraInfo= (Map<String, Object>) mAllDatas.get("extraInfo");
                // The balance label updates on its own, so even a response with an empty page can
                // refresh it.
                if (extraInfo != null && extraInfo.size() > 0) {
                    tv_money.setText(StringUtils.toString(extraInfo.get("money")));
                }

                List currentDatas = (List) mAllDatas.get("results");
                if (currentDatas != null && currentDatas.size() > 0) {
                    if (pageIndex == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(currentDatas);
                    adapter.notifyDataSetChanged();
                }
                // Checks the accumulated rows, so an empty later page keeps the empty image
                // hidden.
                if (mDatas == null || mDatas.size() == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                // Stops the pull indicator so the list accepts the next pull.
                mListView.onRefreshComplete();
            }
        });
    }
}
