/*
 * Shows a paged, pull-to-refresh staggered grid of destinations, filtered by the country id,
 * keyword and ad value from the launching intent. initView reads those extras and binds the
 * adapter to the shared mDatas list. addEvent wires the refresh and tap handlers. initData
 * requests "city/list" for the current pageIndex and merges the results into mDatas. Pulling down
 * reloads page one, pulling up loads the next page, and tapping a cell opens the detail screen for
 * that item.
 */
package cn.com.zalrilia.lvpai.ui.destination;

import android.content.Context;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.DestinationWaterFallAdapter;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.PullToRefreshStaggeredGridView;
import cn.com.zalrilia.lvpai.widget.StaggeredGridView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目的地
 */
public class DestinationActivity extends AppBaseActivity {
    private Context context;
    private PullToRefreshStaggeredGridView mGridview;
    private DestinationWaterFallAdapter adapter;
    // 数据列表
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
    private String countryID;
    private String keyword = "";
    private String adType;

    /**
     * One-based page cursor, set by onRefresh before each request and stepped back when a later
     * page comes back empty.
     */
    private int pageIndex = 1;
    private int pageSize = 30;
    private String title = "";
    private String adValue;

    @Override
    public void initView() {
        setContentView(R.layout.activity_destination);
        context = this;

        // An extra that was not supplied reads back as null, so keyword can lose its empty default
        // here.
        if (getIntent() != null) {
            countryID = getIntent().getStringExtra("id");
            keyword = getIntent().getStringExtra("keyword");
            title = getIntent().getStringExtra("title");
            adType = getIntent().getStringExtra("adType");
            adValue = getIntent().getStringExtra("adValue");
        }
        initHeader(this, title);

        mGridview = (PullToRefreshStaggeredGridView) findViewById(R.id.mGridview);

        mGridview.getRefreshableView().setItemMargin(DisplayUtil.dip2px(context, 8.0F));
        // BOTH enables pull-down reload and pull-up load-more, which onRefresh tells apart with
        // isHeaderShown.
        mGridview.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new DestinationWaterFallAdapter(context, mDatas);
        mGridview.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void addEvent() {
        mGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                initData();
            }
        });
        mGridview.getRefreshableView().setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                // position indexes mDatas directly, so each item map needs an "id" entry; its
                // string form is passed to the detail screen.
                UIHelper.startActivity(context, DestinationDetailActivity.class, mDatas.get(position).get("id").toString());
            }
        });
    }

    @Override
    public void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "city/list");
        if (!StringUtils.isEmpty(countryID)) {
            params.put("countryID", countryID);
        }
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("page", pageIndex);
        params.put("size", pageSize);
        if (!StringUtils.isEmpty(adValue)) {
            params.put("targetParams", adValue);
        }
        requestDataWithRefresh(params, true, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A first-page response replaces the list, while later pages are appended to it.
                if (pageIndex == 1) mDatas.clear();

                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    // An empty later page moves the cursor back, e.g. page 3 returning nothing
                    // leaves pageIndex at 2, so the next pull-up asks for page 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onRefreshCompleted() {
                // Runs when the request finishes, hiding the progress indicator and ending the
                // grid's pull animation.
                dismissProgress();
                mGridview.onRefreshComplete();
            }
        });
    }
}
