/*
 * Shows a pageable catalogue of photo packages in either a pull-to-refresh list or a grid and,
 * when started with action "select", lets the user pick one package and attach it to a trip. Both
 * views share one backing list, mDatas. initData builds the request from the fragment arguments
 * plus the sort map and the filter map, then either replaces or appends results depending on
 * pageIndex. Category chips, the sort radio group, the filter screen result and pull gestures all
 * reset or advance pageIndex before calling initData. The list or grid choice is saved in shared
 * preferences under IS_GRID and reapplied on every resume.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.SeriesGridAdapter;
import cn.com.zalrilia.lvpai.adapter.SeriesListAdapter;
import cn.com.zalrilia.lvpai.adapter.SeriesTypeAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单-选择套系页
 */
public class OrderSetFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btnBack;
    private Button btnFilter;
    private ImageButton btnLayout;
    private PullToRefreshListView listView;
    private PullToRefreshGridView gridView;
    private MyTextView tvTitle;
    private RadioGroup group;
    private SeriesListAdapter listAdapter;
    private SeriesGridAdapter gridAdapter;
    /**
     * Filter object returned by FilterActivity; it is sent back on the next filter click so that
     * screen starts from the previous choices.
     */
    private Definedtypes myObject;

    private MGridView mGridview;

    private SeriesTypeAdapter seriesTypeAdapter;

    /**
     * Request code for startActivityForResult, matched again in onActivityResult.
     */
    private final int FILTER = 1;
    /**
     * Shared preferences key for the layout choice; when no value is stored yet the grid is used.
     */
    public static final String IS_GRID = "IS_GRID";
    /**
     * Replaced whole by the filter result map and merged into the request last, so its keys
     * override every other parameter.
     */
    private Map<String, Object> mapSearch = new HashMap<String, Object>();//筛选条件
    /**
     * Holds only the "order" sort key set by the radio group; it is merged before mapSearch, so a
     * filter key with the same name wins.
     */
    private Map<String, Object> mapCondition = new HashMap<String, Object>();
    private RadioButton synthesize, sales;
    /**
     * Shared by both adapters; each entry is one item from "results", and select mode adds an
     * "isChecked" flag to entries.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
    /**
     * Starts at 1; page 1 replaces mDatas while higher pages append, and the value is stepped back
     * when a later page is empty or fails.
     */
    private int pageIndex = 1;//页码
    private int pageSize = 10;//每页条数
    /**
     * Category options taken from extraInfo.photoCategory.option in list responses, shown by the
     * chip grid.
     */
    private List<Map<String, Object>> mDatasType = new ArrayList<Map<String, Object>>();

    /**
     * Copied from the arguments in onCreate; mid starts as the preselected item and is overwritten
     * by taps in select mode, while mAction "select" switches on pick mode.
     */
    private String cityId, title, keyWord, photocategory, photobaseid, id, mid, mAction, adType, adValue;
    /**
     * Only checked for being above zero, which switches the title to 限时购.
     */
    private long promotionEndTimestamp;
    /**
     * Nonzero shows the 完成 button; it is set to 1 only in select mode.
     */
    private int rightStr;
    private boolean leftVisible;
    /**
     * Overwritten by each getInstance call with the newest fragment.
     */
    private static OrderSetFragment instance=null;
    private Map<String, Object> selItem;
    private AsyncTask<String, String, Map<String, Object>> taskUpdate;

    /**
     * Stores every value in the argument Bundle, so it survives fragment recreation; onCreate
     * reads the same keys back into fields.
     */
    public static OrderSetFragment getInstance(boolean leftVisible, String cityId, String title, String keyWord, String photocategory, String photobaseid, String id, String mid, String mAction, String adType, String adValue, long promotionEndTimestamp){
        instance = new OrderSetFragment();
        Bundle args = new Bundle();
        args.putBoolean("leftVisible", leftVisible);
        args.putString("cityId", cityId);
        args.putString("title", title);
        args.putString("keyWord", keyWord);
        args.putString("photocategory", photocategory);
        args.putString("photobaseid", photobaseid);
        args.putString("id", id);
        args.putString("mid", mid);
        args.putString("mAction", mAction);
        args.putString("adType", adType);
        args.putString("adValue", adValue);
        args.putLong("promotionEndTimestamp", promotionEndTimestamp);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys that were never put read back as null strings, false and 0.
        if (getArguments()!=null){
            leftVisible = getArguments().getBoolean("leftVisible");
            cityId = getArguments().getString("cityId");
            title = getArguments().getString("title");
            keyWord = getArguments().getString("keyWord");
            photocategory = getArguments().getString("photocategory");
            photobaseid = getArguments().getString("photobaseid");
            id = getArguments().getString("id");
            mid = getArguments().getString("mid");
            mAction = getArguments().getString("mAction");
            adType = getArguments().getString("adType");
            adValue = getArguments().getString("adValue");
            promotionEndTimestamp = getArguments().getLong("promotionEndTimestamp");
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Select mode sets its own title and turns on the right button, but the title chain below
        // can still overwrite that title.
        if(mAction != null && mAction.equals("select")){
            title = getResources().getString(R.string.tv_title_select_series);
            rightStr = 1;
        }

        View view = inflater.inflate(R.layout.fragment_order_set, null);

        btnBack = (Button) view.findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The back button closes the host activity and is shown only when leftVisible was passed
        // as true.
        if(leftVisible){
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }

        Button btnRight = (Button) view.findViewById(R.id.btnRight);
        if (rightStr != 0) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("完成");
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty mid or "0" counts as no selection, so a trip opened with mid "0"
                    // cannot be submitted until an item is tapped.
                    if(StringUtils.isEmpty(mid) || mid.equals("0")){
                        ToastUtil.show("请选择套系");
                    } else {
                        updateTrip();
                    }
                }
            });
        } else {
            btnRight.setVisibility(View.GONE);
        }

        //网格的显示
        mGridview = (MGridView) view.findViewById(R.id.mGridview);
        seriesTypeAdapter = new SeriesTypeAdapter(getActivity(), mDatasType);
        mGridview.setAdapter(seriesTypeAdapter);
        mGridview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the chip that is already selected clears it (index -1, no category);
                // tapping any other chip selects it and uses its "key" value.
                if (seriesTypeAdapter.selectedIndex != -1 && seriesTypeAdapter.selectedIndex == position) {
                    seriesTypeAdapter.selectedIndex = -1;
                    photocategory = "";
                } else {
                    seriesTypeAdapter.selectedIndex = position;
                    photocategory = "" + mDatasType.get(position).get("key");
                }
                seriesTypeAdapter.notifyDataSetChanged();
                // A key of "-1" leaves photocategory empty, so no photocategory parameter is sent,
                // the same as clearing the chip.
                if(!StringUtils.isEmpty(photocategory) && photocategory.equals("-1")){
                    photocategory = "";
                }
                // A category change always restarts at the first page so the new results replace
                // the old ones.
                pageIndex = 1;
                initData(true);
            }
        });
        tvTitle = (MyTextView) view.findViewById(R.id.title);
        // Title precedence, lowest to highest: passed or select title, category, keyword,
        // promotion, with 定套餐 when all are empty; for example a keyword plus a promotion timestamp
        // of 5 gives 限时购.
        if (!StringUtils.isEmpty(photocategory)) {
            title = photocategory;
        }
        if (!StringUtils.isEmpty(keyWord)) {
            title = keyWord;
        }
        if(promotionEndTimestamp>0){
            title = "限时购";
        }
        if(StringUtils.isEmpty(title)){
            title = "定套餐";
        }


        tvTitle.setText(title);

        listView = (PullToRefreshListView) view.findViewById(R.id.series_listView);
        // The list and the grid adapters both wrap the same mDatas and receive mAction and mid
        // when they are created.
        listAdapter = new SeriesListAdapter(getActivity(), mAction, mid, mDatas);
        listView.setAdapter(listAdapter);

        // BOTH enables the pull-down header for reloading page 1 and the pull-up footer for the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
                // isHeaderShown tells a pull-down refresh apart from a pull-up load, which share
                // this one callback.
                if (refreshView.isHeaderShown()) {
                    //下拉刷新
                    pageIndex = 1;
                    initData(true);

                } else {
                    //上拉加载更多
                    pageIndex++;
                    initData(true);

                }
			}

        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Current date and time text appended to the last-updated label; it is recomputed
                // on every scroll event.
                String str = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), 131584);
                // At the top of the list the labels describe refreshing; further down they
                // describe loading more.
                if (firstVisibleItem == 0) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + str);
                } else {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + str);
                }
            }
        });
        // Both views send item taps to onItemClick in this class.
        listView.setOnItemClickListener(this);


        gridView = (PullToRefreshGridView) view.findViewById(R.id.series_gridView);
        gridAdapter = new SeriesGridAdapter(getActivity(), mAction, mid, mDatas);
        gridView.setAdapter(gridAdapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Same paging logic as the list, except that requests from the grid pass false for the
        // progress flag.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    //下拉刷新
                    pageIndex = 1;
                    initData(false);
                } else {
                    //上拉加载更多
                    pageIndex++;
                    initData(false);
                }
            }
        });
        gridView.setOnItemClickListener(this);

        group = (RadioGroup) view.findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);

        btnFilter = (Button) view.findViewById(R.id.filter);
        btnFilter.setTypeface(MyApplication.getInstanceTypeface());
        btnFilter.setOnClickListener(this);
        btnLayout = (ImageButton) view.findViewById(R.id.layout);
        btnLayout.setOnClickListener(this);
        synthesize = (RadioButton) view.findViewById(R.id.synthesize);
        synthesize.setTypeface(MyApplication.getInstanceTypeface());
        sales = (RadioButton) view.findViewById(R.id.sales);
        sales.setTypeface(MyApplication.getInstanceTypeface());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplying the saved layout on every resume keeps the screen in step with a choice made
        // elsewhere under the same key.
        initLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested through the onCheckedChanged event this call fires, which
        // also sets the sales sort order.
        sales.setChecked(true);
    }

    public void onBack(View view) {
        getActivity().finish();
    }

    private void initLayout() {
        boolean isGrid = SharedPreferencesUtils.getBoolean(getActivity(), IS_GRID, true);
        if (isGrid) {
            btnLayout.setImageResource(R.drawable.layout_grid);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setImageResource(R.drawable.layout_list);
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the visible view is running a refresh, so only its indicator is stopped.
     */
    protected void doOnPostExecute() {
        if(listView.getVisibility()==View.VISIBLE){
            listView.onRefreshComplete();
        }else{
            gridView.onRefreshComplete();
        }
    }

    /**
     * 根据条件请求列表数据
     *
     * @param isshowProgress
     */
    private void initData(boolean isshowProgress) {
        // Later puts override earlier ones: fixed paging keys, then argument values, then the sort
        // map, then the filter map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "item/list");
        map.put("page", pageIndex);
        map.put("size", pageSize);

      if (!StringUtils.isEmpty(photocategory)) {
            map.put("photocategory", photocategory);
        }
        if (!StringUtils.isEmpty(photobaseid)) {
            map.put( "photobaseid", photobaseid);
        }
        if (!StringUtils.isEmpty(cityId)) {
            map.put( "cityID", cityId);
        }
        if (!StringUtils.isEmpty(keyWord)) {
            map.put("keyword", keyWord);
        }
        if (!StringUtils.isEmpty(adValue)) {
            map.put("targetParams", adValue);
        }
        if (mapCondition != null && mapCondition.size() > 0) {
            map.putAll(mapCondition);
        }
        if (mapSearch != null && mapSearch.size() > 0) {
            map.putAll(mapSearch);
        }

        // onSuccess and onFail adjust data and paging, and onCompleted stops the refresh
        // indicator.
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> extraInfo = (Map<String, Object>) response.get("extraInfo");
                if (extraInfo != null) {
                    Map<String, Object> photoCategory = (Map<String, Object>) extraInfo.get("photoCategory");
                    if (photoCategory != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) photoCategory.get("option");
                        // Categories are replaced only when the response carries a non-empty
                        // option list, so an empty or absent list keeps the current chips.
                        if (list != null && list.size() > 0) {
                            mDatasType.clear();
                            mDatasType.addAll(list);
                            seriesTypeAdapter.notifyDataSetChanged();
                        }
                    }
                }

                List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("results");
                // For example, if page 3 comes back empty, mDatas keeps pages 1–2 and pageIndex
                // drops to 2, so the next pull-up asks for page 3 again.
                if (pageIndex == 1) {
                    mDatas.clear();
                }
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                } else {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // Only the visible adapter is notified; the hidden one is notified when the layout
                // button makes it visible.
                if(listView.getVisibility()==View.VISIBLE){
                    listAdapter.notifyDataSetChanged();
                }else{
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCompleted() {
                doOnPostExecute();
            }

            @Override
            public void onFail(Map<String, Object> result) {
                // A failed page is asked for again on the next pull-up instead of being skipped.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, isshowProgress, 1);
    }

    /**
     * 提交所选套系到行程，成功后关闭页面
     */
    private void updateTrip() {
        // Sends the selected item id in mid and the trip id in id with tripStep "4" on a
        // background thread, showing progress until the reply arrives.
        taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("r", "userTrip/update");
                map.put("itemID",mid);
                map.put("tripStep","4");
                map.put("id",id);
                Map<String, Object> results;
                try {
                    // An exception is turned into an error map so failures reach onPostExecute
                    // through the same errorCode and errorStr path as server errors.
                    results = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    results = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return results;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // errorCode is compared as text, so both a string "0" and an integer 0 count as
                // success.
                if ("0".equals("" + result.get("errorCode"))) {
                    Activity activity = getActivity();
                    // The fragment may have been detached while the request ran, in which case
                    // there is no activity to finish.
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    ToastUtil.show("" + result.get("errorStr"));
                }
            }
        };
        taskUpdate.execute("");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Synthesize removes the order key and leaves ordering to the server default, while sales
        // orders by sellcount; both reload from page 1.
        switch (checkedId) {
            case R.id.synthesize:
                mapCondition.remove("order");
                pageIndex = 1;
                initData(true);
                break;
            case R.id.sales:
                mapCondition.put("order", "sellcount");
                pageIndex = 1;
                initData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                // Toggles the visible view and saves the new choice so initLayout restores it on
                // the next resume.
                if (listView.getVisibility() == View.VISIBLE) {
                    btnLayout.setImageResource(R.drawable.layout_grid);
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    SharedPreferencesUtils.saveBoolean(getActivity(), IS_GRID, true);
                } else {
                    btnLayout.setImageResource(R.drawable.layout_list);
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    SharedPreferencesUtils.saveBoolean(getActivity(), IS_GRID, false);
                }
                // The newly visible adapter may have missed updates while hidden, so it is
                // refreshed here.
                if(listView.getVisibility()==View.VISIBLE){
                    listAdapter.notifyDataSetChanged();
                }else{
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.filter:
                // Passes the current category as the filter screen title, along with the previous
                // filter object.
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("title", photocategory);
                intent.putExtra("parameter", myObject);
                startActivityForResult(intent, FILTER);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode a tap works as a single choice: it unchecks every item, checks the tapped
        // one and stores its id in mid; otherwise the tap opens the detail screen for that id.
        String sid = "";
        if(!StringUtils.isEmpty(mAction)){
            if(mAction.equals("select")){
                for(int i = 0; i < mDatas.size(); i ++){
                    mDatas.get(i).put("isChecked", false);
                }

                // The list view's positions count one leading row, so position - 1 indexes mDatas;
                // grid positions index it directly.
                if(listView.getVisibility()==View.VISIBLE){
                    selItem = mDatas.get(position - 1);
                    mid = ""+selItem.get("id");
                    mDatas.get(position - 1).put("isChecked", true);
                    listAdapter.notifyDataSetChanged();
                }else{
                    selItem = mDatas.get(position);
                    mid = ""+selItem.get("id");
                    mDatas.get(position).put("isChecked", true);
                    gridAdapter.notifyDataSetChanged();
                }

            } else {
                if(listView.getVisibility()==View.VISIBLE){
                    selItem = mDatas.get(position - 1);
                    sid = "" + selItem.get("id");
                }else{
                    selItem = mDatas.get(position);
                    sid = "" + selItem.get("id");
                }
                Intent intent = new Intent(getActivity(), SeriesDetailActivityNew.class);
                intent.putExtra("id", sid);
                startActivity(intent);
            }
        } else {
            if(listView.getVisibility()==View.VISIBLE){
                selItem = mDatas.get(position - 1);
                sid = "" + selItem.get("id");
            }else{
                selItem = mDatas.get(position);
                sid = "" + selItem.get("id");
            }
            Intent intent = new Intent(getActivity(), SeriesDetailActivityNew.class);
            intent.putExtra("id", sid);
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILTER: // Filter
                    if (data != null) {
                        // The returned filter object is stored both for reuse and for its map,
                        // which becomes mapSearch for a reload from page 1.
                        myObject = (Definedtypes) data.getExtras().getSerializable("parameter");
                        mapSearch = myObject.getMap();
                        pageIndex = 1;
                        initData(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs every pause at error level.
        Log.e("onPause1", "----->onPause");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
