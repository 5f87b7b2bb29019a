/*
 * Shows a paged grid of photos fetched from the server and opens a full-screen pager when a photo
 * is tapped. The intent's action picks the request: "watch" or "theme" query photobaseView/list,
 * adding photoType 1 or 2 when photobaseID is set, and any other action queries photoView/list.
 * Pull-down resets to page 1 and pull-up advances the page, and both go through loadData. loadData
 * asks for 20 rows and merges the results into mDatas, the list the adapter was built with. Praise
 * flags changed in the pager come back through onActivityResult and are written into the matching
 * rows of mDatas.
 */
package cn.com.zalrilia.lvpai.ui.customerphoto;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CustomerPhotoGridAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 图片 grid 列表
 */
public class CustomerPhotoGridActivity extends AppBaseActivity {

    private PullToRefreshGridView gridView;
    /**
     * Rows as returned under "results". The adapter is built on this same list, so the list is
     * changed in place and then notifyDataSetChanged is called; it is never replaced.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    /**
     * Page to ask for next. It is 1 after a pull-down, raised by a pull-up, and rolled back when a
     * later page fails or comes back empty.
     */
    private int page = 1;

    /**
     * Rows per request, sent as "size".
     */
    private final int size = 20;

    private CustomerPhotoGridAdapter adapter;

    /**
     * Intent action. "watch" and "theme" pick the photobaseView/list request, and any other value
     * or null picks photoView/list.
     */
    private String mAction;

    private String photoVolumeID = ""; // 图片列表
    private String photobaseID = "";  // 主题列表 图片以及主题共用这个activity

    /**
     * Request parameters kept across calls. Each call overwrites r, page and size, but keys such
     * as photobaseID, photoType and photoVolumeID stay in the map once they are set.
     */
    private Map<String, Object> map = new HashMap<>();

    private Context context = null;

    /**
     * Request code matched in onActivityResult to pick out the pager's reply.
     */
    private static final int REQ_IMAGE_VIEWPAGER = 1011;

    @Override
    public void initView() {
        setContentView(R.layout.activity_customer_photo_grid);
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
        }

        String title = getIntent().getStringExtra("title");
        photoVolumeID = getIntent().getStringExtra("photoVolumeID");
        photobaseID = getIntent().getStringExtra("photobaseID");
        initHeader(this, title);

        gridView = (PullToRefreshGridView) findViewById(R.id.mGridview);

        adapter = new CustomerPhotoGridAdapter(context, mDatas);
        gridView.setAdapter(adapter);

        gridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void addEvent() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A shown header means a pull-down, so loading restarts at page 1. Otherwise it is
                // a pull-up: page is raised here and lowered again in onRefreshCompleted unless
                // the load brings back rows.
                if (refreshView.isHeaderShown()) {
                    page = 1;
                } else {
                    page++;
                }
                loadData(false);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Current time formatted with fixed DateUtils flags and appended to the
                // last-updated label.
                String label = DateUtils
                        .formatDateTime(CustomerPhotoGridActivity.this, System.currentTimeMillis(),
                                131584);
                // At the top of the grid the labels use refresh wording. Once the grid is scrolled
                // away, the same proxy gets load-more wording, so the text follows the scroll
                // position.
                if (firstVisibleItem == 0) {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager gets parallel arrays over every loaded row, indexed the same as
                // mDatas, with the tapped position as its start index. String concatenation turns
                // a missing value into the text "null".
                if (mDatas != null && mDatas.size() > 0) {
                    String[] arr = new String[mDatas.size()];
                    String[] titles = new String[mDatas.size()];
                    String[] ids = new String[mDatas.size()];
                    String[] isPraised = new String[mDatas.size()];
                    for (int i = 0; i < mDatas.size(); i++) {
                        arr[i] = mDatas.get(i).get("photo") + "";
                        titles[i] = mDatas.get(i).get("photoName") + "";
                        ids[i] = mDatas.get(i).get("id") + "";
                        isPraised[i] = mDatas.get(i).get("isPraise") + "";
                    }
                    Intent intent = new Intent(CustomerPhotoGridActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_urls", arr);
                    intent.putExtra("image_titles", titles);
                    intent.putExtra("image_ids", ids);
                    intent.putExtra("isPraise", isPraised);
                    // Started for a result so that praise changes made in the pager come back to
                    // onActivityResult.
                    startActivityForResult(intent, REQ_IMAGE_VIEWPAGER);
                }
            }
        });
    }

    @Override
    public void initData() {
        loadData(true);
    }

    private void loadData(boolean showProgress) {

        // Example: action "theme" with photobaseID "7" sends r=photobaseView/list, photobaseID=7
        // and photoType=2. With an empty photobaseID, neither of those two keys is added.
        if (mAction != null && mAction.equals("watch")) {
            map.put("r", "photobaseView/list");
            if (!StringUtils.isEmpty(photobaseID)) {
                map.put("photobaseID", photobaseID);
                map.put("photoType", 1);
            }

        } else if (mAction != null && mAction.equals("theme")) {
            map.put("r", "photobaseView/list");
            if (!StringUtils.isEmpty(photobaseID)) {
                map.put("photobaseID", photobaseID);
                map.put("photoType", 2);
            }
        } else {
            map.put("r", "photoView/list");
        }

        map.put("page", page);
        map.put("size", size);
        if (!StringUtils.isEmpty(photoVolumeID)) {
            map.put("photoVolumeID", photoVolumeID);
        }

        // Captured so the callbacks work on the page this request was for, even after page has
        // been rolled back. Example: with page 2 loaded, a pull-up makes page 3;
        // onRefreshCompleted sets page to 2, and onSuccess with rows sets it back to 3.
        final int requestedPage = page;
        requestDataWithRefresh(map, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                if (list != null && list.size() > 0) {
                    page = requestedPage;
                    if (requestedPage == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(list);
                } else if (requestedPage == 1) {
                    // An empty first page clears the current items. An empty later page leaves
                    // page where onRefreshCompleted put it, so the next pull-up asks again.
                    mDatas.clear();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRefreshCompleted() {
                // Runs before onSuccess and on every failure, so a later page is undone here and
                // onSuccess sets it again when rows came back.
                if (requestedPage > 1) {
                    page = requestedPage - 1;
                }
                dismissProgress();
                gridView.onRefreshComplete();

            }
        });

    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQ_IMAGE_VIEWPAGER && data != null) {
            // Flags are matched to rows by index and stop at the shorter of the two, so 25 rows
            // and 20 flags update rows 0 to 19.
            String[] isPraised = data.getStringArrayExtra("isPraised");
            if (isPraised != null && isPraised.length > 0) {
                for (int i = 0; i < mDatas.size() && i < isPraised.length; i++) {
                    mDatas.get(i).put("isPraise", isPraised[i]);
                }
            }
        }
    }

}
