/*
 * Lists a city's photo volumes of one type in a pull-to-refresh grid, 20 per page, and opens
 * CustomerPhotoGridActivity for the tapped volume with its id and name. The page field is shared
 * between the refresh listener and the response handler: pulling down resets it to 1, pulling up
 * advances it, and loadData sends it with typeId and cityID. A first-page response replaces the
 * list, later pages append to it, and an empty later page rolls the counter back.
 */
package cn.com.zalrilia.lvpai.ui.customerphoto;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CustomerPhotoGridAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 城市的客片（photoViewType不为1时以宫格显示），extras title、cityID、typeId
 */
public class CustomerPhotoActivity extends AppBaseActivity {

    private PullToRefreshGridView gridView;
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private CustomerPhotoGridAdapter adapter;
    /**
     * Example: at page 3 a pull-up requests page 4; if that returns nothing, onSuccess sets page
     * back to 3, so the next pull-up asks for page 4 again.
     */
    private int page = 1;
    private final int size = 20;
    private String cityID = "";
    private String typeId = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_customer_photo_grid);
        cityID = getIntent().getStringExtra("cityID");
        typeId = getIntent().getStringExtra("typeId");
        initHeader(this, getIntent().getStringExtra("title"));

        gridView = (PullToRefreshGridView) findViewById(R.id.mGridview);
        adapter = new CustomerPhotoGridAdapter(this, mDatas);
        gridView.setAdapter(adapter);
        // BOTH enables the pull-down refresh and the pull-up load-more that onRefresh tells apart
        // with isHeaderShown.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void addEvent() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    page = 1;
                } else {
                    page++;
                }
                // Passes false, unlike the first load in initData, which passes true.
                loadData(false);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开该相册的图片宫格
                Map<String, Object> dataMap = mDatas.get(position);
                Intent intent = new Intent(CustomerPhotoActivity.this, CustomerPhotoGridActivity.class);
                // Concatenating with "" turns a missing value into the text "null" instead of
                // null.
                intent.putExtra("photoVolumeID", dataMap.get("id") + "");
                intent.putExtra("title", dataMap.get("photoName") + "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        loadData(true);
    }

    private void loadData(boolean showProgress) {
        Map<String, Object> map = new HashMap<>();
        map.put("r", "photoVolume/list");
        map.put("page", page);
        map.put("size", size);
        map.put("photoType", typeId);
        map.put("cityID", cityID);
        requestDataWithRefresh(map, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                if (list != null && list.size() > 0) {
                    // Clearing only for page 1 keeps a refresh from duplicating items; an empty
                    // page 1 leaves the old items in place.
                    if (page == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(list);
                } else if (page > 1) {
                    page -= 1;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                // Ends both the progress indicator and the grid's pull state.
                gridView.onRefreshComplete();
            }
        });
    }
}
