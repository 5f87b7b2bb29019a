/*
 * Lists photo bases in a pull-to-refresh list, requesting twenty rows per page from the server.
 * Pulling down reloads page one and replaces the rows; pulling up requests the next page and
 * appends it, with the page counter advanced only after a successful response. Rows live in
 * mDatas, which is changed in place before the adapter is notified. A tapped row opens the info
 * detail screen with that row's id. One instance is shared through getInstance, so loaded rows and
 * the page number survive view recreation while that instance lives.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.BaseListAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSiteFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private BaseListAdapter adapter;
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * getInstance caches an instance here and returns it on later calls until it is destroyed,
     * including its mDatas and page.
     */
    private static BaseSiteFragment fragment;
    private PullToRefreshListView listView;
    /**
     * Rows requested per page.
     */
    private final int SIZE = 20;
    /**
     * Last page loaded successfully: 0 before any load, reset to 1 by a refresh.
     */
    int page;

    public BaseSiteFragment() {

    }

    public static BaseSiteFragment getInstance() {
        if (fragment == null) {
            fragment = new BaseSiteFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when this is the cached instance, so destroying some other
        // instance leaves the live one in place.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.base_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.base_listView);
        // Runs on every view creation: a new adapter is built over the same mDatas, and
        // initData(false) below reloads page one, replacing rows kept from before.
        adapter = new BaseListAdapter(getActivity(), mDatas, "", "");
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A shown header means the list was pulled from the top, so it refreshes;
                // otherwise the footer was pulled and the next page is loaded.
                if (refreshView.isHeaderShown()) {
                    initData(false);
                } else {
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
                String lastUpdateTime = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        131584);
                // Labels follow scroll position, refresh wording at the top and load wording
                // elsewhere; the timestamp is the current time, recomputed on each scroll
                // callback.
                if (firstVisibleItem == 0) {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + lastUpdateTime);

                } else {
                    listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + lastUpdateTime);
                }
            }
        });
        listView.setOnItemClickListener(this);
        initData(false);
        return view;
    }

    private void initData(final boolean more) {
        // The page is fixed when the request starts, e.g. page 3 and a pull up gives p = 4, while
        // a refresh always asks for 1.
        final int p = more ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> result;

                map.put("r", "photobase/list");
                map.put("page", p);
                map.put("size", SIZE);
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,1, map, null);
                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    if (!more) {
                        mDatas.clear();
                        // A refresh clears the rows before adding page one, so reloading does not
                        // duplicate entries.
                        page = 1;
                    } else {
                        // Committed only on success: a failed load-more leaves page at, say, 3, so
                        // the next pull asks for 4 again.
                        page = p;
                    }
                    mDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
                // Called for both outcomes so the pull indicator resets even after an error toast.
                listView.onRefreshComplete();
            }
        };
        task.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before lookup, so list position 1 reads the
        // adapter's first row at index 0.
        Map<String, Object> dataMap=adapter.getData(position-1);
        Intent intent=new Intent(getActivity(),BaseSiteInfoDetailActivity.class);
        // The id is sent as text, so a missing id arrives as "null".
        intent.putExtra("baseid",""+dataMap.get("id"));
        startActivity(intent);
    }
}
