/*
 * Shows a paged catalogue of series items, requested with the item/list route, in either a
 * pull-to-refresh list or a grid. Both views share one row list (mDatas), and a category strip, a
 * sort toggle and a filter screen narrow the query. Every query goes through initData, which
 * merges the sort (mapCondition), the filter (mapSearch) and the launch arguments into one request
 * map, then replaces or appends rows depending on pageIndex. Launch arguments are packed by
 * getInstance and read back in onCreate before initView builds and caches the views. When mAction
 * is "select", taps mark one item and the confirm button posts it with the userTrip/update route,
 * then closes the activity; otherwise taps open the detail screen.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for the sort group, the filter and layout buttons, and item taps on
 * both list and grid, switching on view ids inside each handler.
 */
public class SeriesListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener  {

    /**
     * Preference key for the list/grid choice; initLayout reads it with a default of true (grid)
     * and onClick writes it on each toggle.
     */
    public static final String IS_GRID = "IS_GRID";
    private View view;
    /**
     * When true the back button is shown; that button finishes the hosting activity.
     */
    private boolean leftVisible;

    private RadioGroup group;
    private RadioButton synthesize, sales;
    private Button btnFilter;
    private ImageButton btnLayout, btnBack;
    private PullToRefreshListView listView;
    private PullToRefreshGridView gridView;
    private LinearLayout empty_view;
    private SeriesListAdapter listAdapter;
    private SeriesGridAdapter gridAdapter;
    /**
     * Request code for FilterActivity, matched again in onActivityResult.
     */
    private final int FILTER = 1;
    /**
     * selItem is the last tapped row; mapSearch holds filter params returned by FilterActivity and
     * mapCondition holds the sort order, and both are merged into every request.
     */
    private Map<String, Object> selItem, mapSearch = new HashMap<>(), mapCondition = new HashMap<>();
    /**
     * Rows shared by both adapters, so a change made through either one is seen by the other once
     * it is notified.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private AsyncTask<String, String, Map<String, Object>> taskUpdate;
    /**
     * pageIndex is 1-based: page 1 replaces mDatas, higher pages append to it.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Nonzero only in select mode, where it makes initView show the confirm button.
     */
    private int rightStr;
    //传过来的参数，任意一个都可能
    private String cityId;
    private String title;
    private String keyWord;
    private String photocategory;
    private String photobaseid;
    /**
     * Trip id sent with the update request in updateTrip.
     */
    private String id;
    /**
     * Chosen item id: starts as the passed-in value and is replaced on each tap in select mode;
     * the confirm button requires it.
     */
    private String mid;
    private String mAction;
    /**
     * Only used to pick the title: any positive value gives the fixed promotion title.
     */
    private long promotionEndTimestamp;
    /**
     * Filter state from FilterActivity, handed back to it on the next filter tap; null until the
     * first filter result.
     */
    private Definedtypes myObject;
    /**
     * JSON text sent as targetParams; its photocategory preselects a category when none is set.
     */
    private String adValue;
    private String adType;
    private MGridView mGridview;
    private SeriesTypeAdapter seriesTypeAdapter;
    /**
     * Category options taken from the latest reply's extraInfo and shown in mGridview.
     */
    private List<Map<String, Object>> mDatasType = new ArrayList<>();
    private MyTextView tvTitle;
    /**
     * Holds the fragment most recently built by getInstance; each call replaces it.
     */
    private static SeriesListFragment instance;
    /**
     * Packs every argument into a Bundle under its own key so onCreate can restore them after the
     * fragment is recreated.
     */
    public static SeriesListFragment getInstance(boolean leftVisible, String cityId, String title, String keyWord,
                                                 String photocategory, String photobaseid, String id, String mid,
                                                 String mAction, String adType, String adValue, long promotionEndTimestamp) {
        instance = new SeriesListFragment();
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
        // Without arguments every field keeps its default, so nothing narrows the query and
        // initView falls back to the default title.
        if (getArguments() != null) {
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

        // Select mode replaces any passed title here, but a category, keyword or promotion checked
        // below can still override it.
        if (mAction != null && mAction.equals("select")) {
            title = getResources().getString(R.string.tv_title_select_series);
            rightStr = 1;
        }
        // The view is inflated and wired only once; later calls reuse the cached tree, so rows,
        // selection and layout survive a view rebuild.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_order_set, container, false);

            btnBack = (ImageButton) view.findViewById(R.id.ivbtn_back);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            if (leftVisible) {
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
                    public void onClick(View view) {
                        // A missing mid or "0" counts as no selection, so the trip is updated only
                        // once a real item id is set.
                        if (StringUtils.isEmpty(mid) || mid.equals("0")) {
                            ToastUtil.show("请选择套系");
                        } else {
                            updateTrip();
                        }
                    }
                });
            } else {
                btnRight.setVisibility(View.GONE);
            }

            empty_view = (LinearLayout) view.findViewById(R.id.empty_view);
            empty_view.setVisibility(View.GONE);

            mGridview = (MGridView) view.findViewById(R.id.mGridview);
            seriesTypeAdapter = new SeriesTypeAdapter(getActivity(), mDatasType);
            mGridview.setAdapter(seriesTypeAdapter);
            mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Tapping the already selected category clears it (index -1, empty
                    // photocategory); any other tap selects it by its key. Both paths call
                    // setSelectedValue("") to drop any ad-driven preselection.
                    if (seriesTypeAdapter.selectedIndex != -1 && seriesTypeAdapter.selectedIndex == pos) {
                        seriesTypeAdapter.selectedIndex = -1;
                        photocategory = "";
                        seriesTypeAdapter.setSelectedValue("");
                    } else {
                        seriesTypeAdapter.selectedIndex = pos;
                        photocategory = "" + mDatasType.get(pos).get("key");
                        seriesTypeAdapter.setSelectedValue("");

                    }
                    seriesTypeAdapter.notifyDataSetChanged();
                    // A key of "-1" is treated as no category, so the request then carries no
                    // photocategory.
                    if (!StringUtils.isEmpty(photocategory) && photocategory.equals("-1")) {
                        photocategory = "";
                    }
                    // A category change restarts from page 1 and shows the progress dialog.
                    pageIndex = 1;
                    initData(true);
                }
            });
            tvTitle = (MyTextView) view.findViewById(R.id.title);
            // Later checks win: a promotion beats a keyword, which beats a category, which beats
            // the passed or select-mode title; with none of them set a default title is used.
            if (!StringUtils.isEmpty(photocategory)) {
                title = photocategory;
            }
            if (!StringUtils.isEmpty(keyWord)) {
                title = keyWord;
            }
            if (promotionEndTimestamp > 0) {
                title = "限时购";
            }
            if (StringUtils.isEmpty(title)) {
                title = "定套餐";
            }
            tvTitle.setText(title);

            listView = (PullToRefreshListView) view.findViewById(R.id.series_listView);
            listAdapter = new SeriesListAdapter(getActivity(), mAction, mid, mDatas);
            listView.setAdapter(listAdapter);
            // BOTH lets a pull-down reload and a pull-up load the next page.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A visible header means a pull-down, which reloads page 1; otherwise the
                    // footer asks for the next page. Neither shows the progress dialog, since the
                    // pull indicator is already on screen.
                    if (refreshView.isHeaderShown()) {
                        //加载最新
                        pageIndex = 1;
                        initData(false);
                    } else {
                        //加载更多
                        pageIndex++;
                        initData(false);
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // label is the current time formatted by DateUtils with a fixed flag value,
                    // appended to the last-updated text below.
                    String label = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(), 131584);
                    // 首次拖动状态
                    if (firstVisibleItem == 0) {
                        // At the top of the list the indicator labels use the refresh texts;
                        // anywhere else they use the load-more texts.
                        listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                        listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                        listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
                    } else {
                        // 滚动状态
                        listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                        listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                        listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
                    }
                }
            });
            listView.setOnItemClickListener(this);

            gridView = (PullToRefreshGridView) view.findViewById(R.id.series_gridView);
            gridAdapter = new SeriesGridAdapter(getActivity(), mAction, mid, mDatas);
            gridView.setAdapter(gridAdapter);
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            // Same paging rules as the list: pull-down reloads page 1, pull-up asks for the next
            // page.
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    if (refreshView.isHeaderShown()) {
                        //加载最新
                        pageIndex = 1;
                        initData(false);
                    } else {
                        //加载更多
                        pageIndex++;
                        initData(false);
                    }
                }
            });
            gridView.setOnItemClickListener(this);

            group = (RadioGroup) view.findViewById(R.id.group);
            group.setOnCheckedChangeListener(this);
            btnFilter = (Button) view.findViewById(R.id.filter);
            btnFilter.setOnClickListener(this);
            btnLayout = (ImageButton) view.findViewById(R.id.layout);
            btnLayout.setOnClickListener(this);

            synthesize = (RadioButton) view.findViewById(R.id.synthesize);
            synthesize.setTypeface(MyApplication.getInstanceTypeface());
            sales = (RadioButton) view.findViewById(R.id.sales);
            sales.setTypeface(MyApplication.getInstanceTypeface());
        }
        // The cached view may still be attached to the previous container; a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved list/grid choice each time the fragment resumes.
        initLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checking sales makes onCheckedChanged set the sales-count order and run the first load,
        // provided this call changes which button is checked.
        sales.setChecked(true);
    }

    //根据默认的布局保存的sp
    private void initLayout() {
        try {
            // Defaults to grid when nothing is saved; any exception is only logged and leaves the
            // views as they were.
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
        } catch (Exception e) {
            UIHelper.HxLog(e.getMessage());
        }
    }

    /**
     * Builds the request for the current pageIndex and passes it to requestDataWithRefresh;
     * isshowProgress is true for category, sort and filter changes and false for pulls.
     */
    private void initData(boolean isshowProgress) {
        Map<String, Object> map = new HashMap<>();
        map.put("r", "item/list");
        map.put("page", pageIndex);
        map.put("size", pageSize);
        // Ad parameters are sent unparsed as targetParams.
        if (!StringUtils.isEmpty(adValue)) {
            map.put("targetParams", adValue);
            if(StringUtils.isEmpty(photocategory)){
                // The JSON must hold both pageType and photocategory; if either is missing or the
                // text is not JSON, the exception is swallowed and no category is preselected.
                try {
                    JSONObject jsonObject = new JSONObject(adValue);
                    jsonObject.getString("pageType");
                    String adphotocategory = jsonObject.getString("photocategory");
                    seriesTypeAdapter.setSelectedValue(adphotocategory);
                    seriesTypeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
        // Merge order sets precedence: filter keys overwrite sort keys, and the category, base id,
        // city and keyword put afterwards overwrite both.
        if (mapCondition != null && mapCondition.size() > 0) {
            map.putAll(mapCondition);
        }
        if (mapSearch != null && mapSearch.size() > 0) {
            map.putAll(mapSearch);
        }
        if (!StringUtils.isEmpty(photocategory)) {
            map.put("photocategory", photocategory);
        }
        if (!StringUtils.isEmpty(photobaseid)) {
            map.put("photobaseid", photobaseid);
        }
        if (!StringUtils.isEmpty(cityId)) {
            map.put("cityID", cityId);
        }
        if (!StringUtils.isEmpty(keyWord)) {
            map.put("keyword", keyWord);
        }
        // Hidden before each request and shown again only if the reply leaves the visible adapter
        // empty.
        empty_view.setVisibility(View.GONE);
        // Captured because onRefreshCompleted moves pageIndex. Example: a pull-up from page 2
        // makes pageIndex 3, so requestedPage is 3; onRefreshCompleted sets pageIndex to 2 and
        // onSuccess restores 3.
        final int requestedPage = pageIndex;
        requestDataWithRefresh(map, isshowProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> res) {
                // onRefreshCompleted, which runs first, gave a later page back; a reply takes it.
                pageIndex = requestedPage;
                //筛选的参数
                Map<String, Object> extraInfo = (Map<String, Object>) res.get("extraInfo");
                // Category options are replaced only when the reply has a non-empty option list,
                // so a reply without them keeps the current strip.
                if (extraInfo != null) {
                    Map<String, Object> photoCategory = (Map<String, Object>) extraInfo.get("photoCategory");
                    if (photoCategory != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) photoCategory.get("option");
                        if (list != null && list.size() > 0) {
                            mDatasType.clear();
                            mDatasType.addAll(list);
                            seriesTypeAdapter.notifyDataSetChanged();
                        }
                    }
                }
                List<Map<String, Object>> mRoot = (List<Map<String, Object>>) res.get("results");
                // Page 1 clears the old rows first; later pages are appended after them.
                if (pageIndex == 1) {
                    mDatas.clear();
                }
                if (mRoot != null && mRoot.size() > 0) {
                    mDatas.addAll(mRoot);
                } else {
                    // An empty later page steps pageIndex back so the next pull-up asks for it
                    // again: an empty page 4 leaves pageIndex 3, and the next pull asks for 4.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // Only the visible view's adapter is notified; the hidden one is notified when
                // onClick switches layouts.
                if (listView.getVisibility() == View.VISIBLE) {
                    listAdapter.notifyDataSetChanged();
                    if (listAdapter.getCount() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    gridAdapter.notifyDataSetChanged();
                    if (gridAdapter.getCount() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                // Runs before onSuccess and alone on a failure, so a failed page is asked for
                // again on the next pull-up instead of being skipped.
                if (requestedPage > 1) {
                    // Example: a failed page 3 request leaves pageIndex 2, so the next pull-up
                    // asks for page 3 again.
                    pageIndex = requestedPage - 1;
                }
                //刷新完成 隐藏进度条 结束刷新
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
            }
        });

    }

    /**
     * Sends the chosen item (mid) as the trip's itemID with tripStep "4" for trip id, on a
     * background thread behind the progress dialog.
     */
    private void updateTrip() {
        taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("r", "userTrip/update");
                dataMap.put("itemID", mid);
                dataMap.put("tripStep", "4");
                dataMap.put("id", id);
                try {
                    Map<String, Object> entityMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, dataMap, null);
                    return entityMap;
                } catch (Exception e) {
                    // An exception is turned into an error map by ErrorToastUtils, whose errorStr
                    // onPostExecute then shows.
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Success only when errorCode prints as "0"; a missing code prints as "null" and
                // is handled as a failure.
                if ("0".equals(result.get("errorCode") + "")) {
                    //更新成功
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.show(result.get("errorStr") + "");
                }
            }
        };
        taskUpdate.execute("");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any sort change restarts from page 1 with the progress dialog; synthesize removes the
        // order key, so the request carries no order.
        pageIndex = 1;
        switch (checkedId) {
            case R.id.synthesize:
                mapCondition.remove("order");
                initData(true);
                break;
            case R.id.sales:
                //销量
                mapCondition.put("order", "sellcount");
                initData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout:
                // Toggles between list and grid and saves the choice under IS_GRID so initLayout
                // restores it on resume.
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
                // Both adapters share mDatas, but a load notifies only the visible one, so the
                // newly shown adapter is refreshed here.
                if (listView.getVisibility() == View.VISIBLE) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.filter:
                intent = new Intent(getActivity(), FilterActivity.class);
                // FilterActivity receives the current category as its title and the last filter
                // state (null before the first result) to start from.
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
        // Select mode marks the tapped row; any other or empty mAction opens the detail screen for
        // the tapped item.
        if (!StringUtils.isEmpty(mAction)) {
            if (mAction.equals("select")) {
                // Clearing every isChecked first leaves at most one row marked; mid then holds the
                // tapped item's id for the confirm button.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).put("isChecked", false);
                }
                if (listView.getVisibility() == View.VISIBLE) {
                    // List positions run one ahead of mDatas indices, so the list subtracts one
                    // while the grid uses the position as is.
                    selItem = mDatas.get(position - 1);
                    mid = selItem.get("id") + "";
                    mDatas.get(position - 1).put("isChecked", true);
                    listAdapter.notifyDataSetChanged();
                } else {
                    selItem = mDatas.get(position);
                    mid = selItem.get("id") + "";
                    mDatas.get(position).put("isChecked", true);
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                String sid;
                if (listView.getVisibility() == View.VISIBLE) {
                    selItem = mDatas.get(position - 1);
                    sid = selItem.get("id") + "";
                } else {
                    selItem = mDatas.get(position);
                    sid = selItem.get("id") + "";
                }
                Intent intent = new Intent(getActivity(), SeriesDetailActivityNew.class);
                intent.putExtra("id", sid);
                startActivity(intent);
            }

        } else {
            String sid;
            if (listView.getVisibility() == View.VISIBLE) {
                selItem = mDatas.get(position - 1);
                sid = selItem.get("id") + "";
            } else {
                selItem = mDatas.get(position);
                sid = selItem.get("id") + "";
            }
            Intent intent = new Intent(getActivity(), SeriesDetailActivityNew.class);
            intent.putExtra("id", sid);
            startActivity(intent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the filter screen is applied: its Definedtypes map replaces
        // mapSearch wholesale and the query restarts from page 1.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case FILTER:
                    if (data != null) {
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

    /**
     * These lifecycle overrides only delegate to the base class and add no behaviour of their own.
     */
    @Override
    public void onPause() {
        super.onPause();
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
