/*
 * Builds the home screen fragment, with an advert pager and its indicator dots plus a menu grid of
 * photo items. BaseFragment supplies the layout through getLayoutId and calls initView, which
 * binds the annotated views and then sets up the pager and the grid. The pager is driven by
 * AdvUtil, and the fragment starts and stops its playback as it resumes and pauses.
 */
package cn.com.zalrilia.lvpai.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.GridViewAdapter;
import cn.com.zalrilia.lvpai.adapter.IndexImagePagerAdapter;
import cn.com.zalrilia.lvpai.util.AdvUtil;
import cn.com.zalrilia.lvpai.widget.MGridView;

import com.sylatia.haoxilib.activity.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment {
    /**
     * The fields marked with BindView must stay non-private, because the binder assigns them
     * directly.
     */
    @BindView(R.id.tv_location)
    TextView tvLocation;

    @BindView(R.id.mAdvViewPager)
    ViewPager mAdvViewPager;
    @BindView(R.id.ll_point)
    LinearLayout llPoint;
    private AdvUtil advUtil;


    private GridViewAdapter menuAdapter;
    private List<Map<String, Object>> dataAdv;
    private List<Map<String, Object>> dataMenu;
    @BindView(R.id.mGridView)
    MGridView mGridView;
    /**
     * Used for both the grid's column count and the adapter's width calculation, so the two always
     * agree; the eight menu items fill two rows of four.
     */
    private static final int menuColumnNums = 4;

    private IndexImagePagerAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Binding must come first, because initAdvView and initMenuView read the bound pager, dot
        // container and grid.
        ButterKnife.bind(this, contentView);

        initAdvView();
        initMenuView();

    }

    private void initAdvView() {
        // AdvUtil is obtained through getInstance with the hosting activity and is handed the
        // pager and dot container to drive.
        advUtil = AdvUtil.getInstance(getMyActivity());
        advUtil.setmAdvViewPager(mAdvViewPager);
        advUtil.setLl_point(llPoint);


    }

    private void initMenuView() {
        dataMenu=getTestData();
        menuAdapter = new GridViewAdapter(getMyActivity(), dataMenu);
        // The adapter gets the same column count the grid is set to, along with three spacing
        // values, so it can size each cell.
        menuAdapter.setColumnWidth(menuColumnNums, 10, 10, 10);
        mGridView.setNumColumns(menuColumnNums);
        mGridView.setAdapter(menuAdapter);
    }

    /**
     * Builds eight single-entry maps, each holding an image address under "photo", which is the
     * key the menu adapter is given; some addresses repeat.
     */
    private List<Map<String, Object>> getTestData(){
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("photo", "http://ww1.sinaimg.cn/mw690/824de770jw1epwcnivby6j20go0p00x4.jpg");
        datas.add(map1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("photo", "http://ww3.sinaimg.cn/mw690/824de770jw1epwcnib503j20go0p078d.jpg");
        datas.add(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("photo", "http://ww4.sinaimg.cn/mw690/824de770jw1epwcnlwnprj20go0p0q96.jpg");
        datas.add(map3);
        Map<String, Object> map4 = new HashMap<>();
        map4.put("photo", "http://ww1.sinaimg.cn/mw690/824de770jw1epwcnlb2axj20go0p077r.jpg");
        datas.add(map4);
        Map<String, Object> map5 = new HashMap<>();
        map5.put("photo", "http://ww1.sinaimg.cn/mw690/824de770jw1epwcnlb2axj20go0p077r.jpg");
        datas.add(map5);
        Map<String, Object> map6 = new HashMap<>();
        map6.put("photo", "http://ww1.sinaimg.cn/mw690/824de770jw1epwcnmlti5j20p00gowkj.jpg");
        datas.add(map6);
        Map<String, Object> map7 = new HashMap<>();
        map7.put("photo", "http://ww3.sinaimg.cn/mw690/824de770jw1epwcnib503j20go0p078d.jpg");
        datas.add(map7);
        Map<String, Object> map8 = new HashMap<>();
        map8.put("photo", "http://ww3.sinaimg.cn/mw690/824de770jw1epwcnk7pelj20go0p0789.jpg");
        datas.add(map8);
        return datas;
    }

    /**
     * Returns seven image address strings as a plain list rather than as maps.
     */
    private List<String> getData() {
        List<String> datas = new ArrayList<>();
        datas.add("http://ww1.sinaimg.cn/mw690/824de770jw1epwcnivby6j20go0p00x4.jpg");
        datas.add("http://ww3.sinaimg.cn/mw690/824de770jw1epwcnib503j20go0p078d.jpg");
        datas.add("http://ww4.sinaimg.cn/mw690/824de770jw1epwcnlwnprj20go0p0q96.jpg");
        datas.add("http://ww1.sinaimg.cn/mw690/824de770jw1epwcnlb2axj20go0p077r.jpg");
        datas.add("http://ww1.sinaimg.cn/mw690/824de770jw1epwcnlb2axj20go0p077r.jpg");
        datas.add("http://ww1.sinaimg.cn/mw690/824de770jw1epwcnmlti5j20p00gowkj.jpg");
        datas.add("http://ww3.sinaimg.cn/mw690/824de770jw1epwcnib503j20go0p078d.jpg");
        return datas;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes each time the fragment comes back to the foreground, once initView has
        // created advUtil.
        if (advUtil != null) {
            advUtil.startPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the fragment is not in the foreground; onResume starts it again.
        advUtil.stopPlay();
    }


}
