/*
 * Shows a paged list of photo volumes filtered by photo type and city, and opens
 * CustomerPhotoGridActivity for the tapped volume. Pull-down reloads page 1 and pull-up requests
 * the next page. loadData sends a photoVolume/list request for 20 rows and hands the rows to the
 * adapter, which holds the data. A tap passes the volume's id as photoVolumeID with no intent
 * action, so the grid screen takes its photoView/list branch.
 */
package cn.com.zalrilia.lvpai.ui.customerphoto;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CustomerPhotoListAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 图片列表
 */
public class CustomerPhotoListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private int page = 1;
    private final int size = 20;

    private CustomerPhotoListAdapter adapter;

    /**
     * Filters read from the intent. photoTypeID is sent only when it is non-empty, while typeId
     * (as photoType) and cityID are always sent, even when null.
     */
    private String photoTypeID = "";
    private String cityID = "";
    private String typeId = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_customer_photo_list);

        String title = getIntent().getStringExtra("title");
        photoTypeID = getIntent().getStringExtra("photoTypeID");
        cityID = getIntent().getStringExtra("cityID");
        typeId = getIntent().getStringExtra("typeId");
        initHeader(this, title);

        listView = (PullToRefreshListView) findViewById(R.id.base_listView);
        // The adapter keeps its own rows, which are filled through setData and addData and read
        // back by getData.
        adapter = new CustomerPhotoListAdapter(this);

        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void addEvent() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1. A pull-up raises page before loading, and
                // onRefreshCompleted lowers it again if that page fails or comes back empty.
                if (refreshView.isHeaderShown()) {
                    page = 1;
                } else {
                    page++;
                }
                loadData(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same label handling as the photo grid: refresh wording at the top, load-more
                // wording elsewhere, both followed by the current time formatted with fixed
                // DateUtils flags.
                String label = DateUtils
                        .formatDateTime(CustomerPhotoListActivity.this, System.currentTimeMillis(),
                                131584);
                if (firstVisibleItem == 0) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        loadData(true);
    }

    private void loadData(boolean showProgress) {
        // A fresh map is built on each call, so no parameter from an earlier request carries over.
        Map<String, Object> map = new HashMap<>();
        map.put("r", "photoVolume/list");
        map.put("page",page);

        map.put("size", size);

        if (!TextUtils.isEmpty(photoTypeID)) {
            map.put("photoTypeID", photoTypeID);
        }

        map.put("photoType", typeId);
        map.put("cityID", cityID);

        // Example: with page 4 loaded, a pull-up requests 5. onRefreshCompleted drops page to 4,
        // and page returns to 5 only if onSuccess sees rows.
        final int requestedPage = page;
        requestDataWithRefresh(map, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                if (list != null && list.size() > 0) {
                    // The page counts as loaded only now. Page 1 replaces the adapter's data;
                    // later pages are appended.
                    page = requestedPage;
                    if (requestedPage == 1) {
                        adapter.setData(list);
                    } else {
                        adapter.addData(list);
                    }
                }
                // An empty page leaves page where onRefreshCompleted put it, so the next pull-up
                // retries the same page. An empty page 1 keeps the previous data.
            }

            @Override
            public void onRefreshCompleted() {
                // Runs before onSuccess and on every failure (the base handler calls it first), so
                // a later page is undone here and onSuccess sets it again when rows came back.
                if (requestedPage > 1) {
                    page = requestedPage - 1;
                }
                dismissProgress();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before the lookup, so a tap at position 1 reads
        // adapter row 0.
        Map<String, Object> dataMap = adapter.getData(position - 1);

        // No action is set, so the grid screen queries photoView/list filtered by this
        // photoVolumeID.
        Intent intent = new Intent(this, CustomerPhotoGridActivity.class);

        // String concatenation sends the text "null" when a key is absent.
        intent.putExtra("photoVolumeID", dataMap.get("id") + "");
        intent.putExtra("title", dataMap.get("photoName") + "");

        startActivity(intent);
    }

}
