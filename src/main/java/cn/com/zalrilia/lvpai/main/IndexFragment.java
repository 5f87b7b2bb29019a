/*
 * Builds the home tab: a pull-to-refresh list whose header (IndexListHeader) and sections
 * (SeparatedListAdapter) are filled from the GetHomeInfoList response, plus header images from
 * headerimage/list. onCreateView wires the views and starts both requests; pulling to refresh
 * repeats only the info-list request. One shared instance lives in a static field that onDetach
 * clears, so getInstance yields a fresh fragment after detachment. The search button opens
 * SeriesListActivity with the typed keyword, and the user button defers to the host through
 * OnUserCenterClickListener.
 */
package cn.com.zalrilia.lvpai.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的ListView
 * 由PullToRefreshListView添加header和维护监听
 * <p/>
 * 由SeparatedListAdapter适配器进行ListView的item填充，其中包含两个类
 * <p/>
 * FourSectionListAdapter：cellList数据的布局
 * OneSectionListAdapter ：hotList数据的单列表布局
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; cleared in onDetach.
     */
    private static IndexFragment fragment;
    private PullToRefreshListView listView;
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    /**
     * The host activity, cast in onAttach; receives user-button clicks.
     */
    private OnUserCenterClickListener mCallback;
    private MyProgressDialog dg;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so the dialog, header and
     * adapters built there get a non-null context.
     */
    private Activity activity;
    private IndexListHeader header;
    private SeparatedListAdapter separatedListAdapter;
    /**
     * Holds whichever request was started last; both loaders assign it, and onDestroyView cancels
     * what it holds.
     */
    private AsyncTask<String, String, Map<String, Object>> task = null;
    private RelativeLayout topLayout;
    private ImageButton topButton;
    private ImageButton btnSearch;
    private EditText etContent;

    /**
     * Lazily creates the shared instance on first call and returns the same one until it is detached.
     */
    public static IndexFragment getInstance() {
        if (fragment == null) {
            fragment = new IndexFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity stored by onAttach; created once per fragment and reused by every
        // info-list load.
        dg = new MyProgressDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 实例化一个视图
        View view = inflater.inflate(R.layout.index_fragment, null);

        topLayout = (RelativeLayout) view.findViewById(R.id.top_menu);
        btnSearch = (ImageButton) view.findViewById(R.id.search);
        btnSearch.setOnClickListener(this);
        etContent = (EditText) view.findViewById(R.id.content);
        etContent.setTypeface(MyApplication.getInstanceTypeface());
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        header = new IndexListHeader(activity);
        // The header goes on the inner ListView before any adapter is set, which older ListView
        // versions require for addHeaderView.
        listView.getRefreshableView().addHeaderView(header.getView());

        topButton = (ImageButton) view.findViewById(R.id.home_user);
        topButton.setOnClickListener(this);

        // Created once per view; each info-list load appends its sections to this same adapter.
        separatedListAdapter = new SeparatedListAdapter(activity);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initInfoListData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top menu is hidden as soon as the first visible position is past 0.
                if (firstVisibleItem > 0) {
                    topLayout.setVisibility(View.INVISIBLE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }

                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), 131584);
                // At the top the indicator shows refresh wording, anywhere else loading wording;
                // the last-updated label is rebuilt from the current time on every scroll event.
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

        initView();
        // The two requests run independently, so the header images can arrive before or after the
        // list data.
        initImageData();
        initInfoListData();

        return view;
    }

    private void initImageData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "headerimage/list");
                Map<String, Object> ret;
                try {
                    ret = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    // Any exception is turned into a result map rather than thrown, so the
                    // errorCode check in onPostExecute handles it.
                    ret = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // A missing or non-"0" errorCode shows errorStr and leaves the header images
                // untouched.
                if (!"0".equals("" + result.get("errorCode"))) {
                    Toast.makeText(activity, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Map<String, Object>> inviteList = (List<Map<String, Object>>) result.get("results");
                // "results" is cast to a list of maps and handed to the header to render.
                header.setImageData(inviteList);
            }
        };
        task.execute("");
    }

    /**
     * Builds a two-entry map keyed by ITEM_TITLE and ITEM_CAPTION; for example ("A", "B") gives
     * {title=A, caption=B}.
     */
    public Map<String, ?> createItem(String title, String caption) {
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_CAPTION, caption);
        return item;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // 这使得宿主保持回调接口
        // 如果没有，抛出异常
        try {
            // Failing here at attach time means onClick can call mCallback without checking it.
            this.mCallback = (OnUserCenterClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUserCenterClickListener");
        }
    }

    private void initInfoListData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog covers the whole load, pull-to-refresh included; onPostExecute
                // dismisses it on both outcomes.
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "apibase/GetHomeInfoList");
                Map<String, Object> ret;
                try {
                    ret = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    ret = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if (!"0".equals("" + result.get("errorCode"))) {
                    Toast.makeText(activity, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                    // Ends the pull-to-refresh indicator on failure too, so it is not left in the
                    // refreshing state.
                    listView.onRefreshComplete();
                    return;
                }

                List<Map<String, Object>> inviteList = (List<Map<String, Object>>) result.get("results");
                List<Map<String, Object>> sellList = new ArrayList<Map<String, Object>>();
                List<Integer> hotids = new ArrayList<Integer>();
                // Each result is routed by its "type": five header kinds go to the header setters,
                // cellList entries are collected, and hotList entries are remembered by index so
                // their title and nested results can be read later; other types are skipped.
                for (int i = 0; i < inviteList.size(); i++) {
                    if ("btnThree".equals("" + inviteList.get(i).get("type"))) {
                        header.setThreeBtn(inviteList.get(i));
                    } else if ("btnFour".equals("" + inviteList.get(i).get("type"))) {
                        header.setFourBtn(inviteList.get(i));
                    } else if ("btnEight".equals("" + inviteList.get(i).get("type"))) {
                        header.setEightBtn(inviteList.get(i));
                    } else if ("btnThreeAd".equals("" + inviteList.get(i).get("type"))) {
                        header.setThreeAdBtn(inviteList.get(i));
                    } else if ("btnList".equals("" + inviteList.get(i).get("type"))) {
                        header.setInfoList(inviteList.get(i));
                    } else if ("cellList".equals("" + inviteList.get(i).get("type"))) {
                        sellList.add(inviteList.get(i));
                    } else if ("hotList".equals("" + inviteList.get(i).get("type"))) {
                        hotids.add(i);
                    }
                }

                // Example: types [btnThree, cellList, hotList, cellList, hotList] give sellList =
                // items 1 and 3 and hotids = [2, 4], so the sections become ("", "-1") for the
                // cells, then item 2's title keyed "2" and item 4's title keyed "4".
                FourSectionListAdapter adapter = new FourSectionListAdapter(activity, sellList);
                separatedListAdapter.addSection("", "-1", adapter);
                for (int i : hotids) {
                    // Each hotList entry carries its own nested "results" list, which becomes one
                    // single-column section.
                    List<Map<String, Object>> hotList = (List<Map<String, Object>>) inviteList.get(i).get("results");
                    OneSectionListAdapter oneAdapter = new OneSectionListAdapter(activity, hotList);
                    separatedListAdapter.addSection("" + inviteList.get(i).get("title"), "" + i, oneAdapter);
                }
                listView.setAdapter(separatedListAdapter);
                listView.onRefreshComplete();
            }
        };
        task.execute("");
    }

    private void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // cancel(true) makes AsyncTask skip onPostExecute, so a late response does not touch views
        // that are being destroyed.
        if (task != null) {
            task.cancel(true);
        }
        // Dismissed here so the dialog does not stay on screen once the view is gone.
        dg.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static field only if it still points at this instance, so a newer instance
        // created in the meantime is kept.
        if (fragment == this) {
            fragment = null;
        }
    }

    // Container Activity must implement this interface
    public interface OnUserCenterClickListener {
        /**
         * Implemented by the host; the user button calls it, and HomeFragmentActivity either opens
         * the user tab or starts LoginActivity.
         */
        public void onUserCenterClicked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:

                // A keyword that is empty or only whitespace shows a toast and stops; otherwise
                // the untrimmed text is passed as the "keyword" extra.
                if (("" + etContent.getText()).trim().length() == 0) {
                    ToastUtil.show(activity, "请输入关键字进行搜索!");
                    break;
                }
                Intent intent = new Intent(activity, SeriesListActivity.class);
                intent.putExtra("keyword", "" + etContent.getText());
                startActivity(intent);

                break;

            case R.id.home_user:
                // mCallback was set in onAttach, so the host decides whether login is needed
                // first.
                mCallback.onUserCenterClicked();
                break;
            default:
                break;
        }
    }
}
