/*
 * Shows a paged grid of shoot messages loaded through the inherited requestDataWithRefresh, where
 * pulling down reloads page 1 and pulling up appends the next page. newInstance packs the
 * back-button flag and ad values into arguments, and onCreate copies them into fields. initView
 * builds and caches the view once, wires the grid's listeners and starts the first load. initData
 * builds each request map, and its success callback either replaces or appends adapter data while
 * moving page forward.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotographsAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographsFragment extends BaseFragment {
    private final static String TAG = "PhotographsFragment";
    private View view;
    private PhotographsAdapter adapter;
    private PullToRefreshGridView gridView;

    /**
     * SIZE is the page size sent with every request. page is the last page that loaded
     * successfully, starting at 0 until the first success sets it to 1.
     */
    private final int SIZE = 20;
    int page;

    /**
     * showBack is true only when the fragment is made through newInstance. A fragment built with
     * the plain constructor keeps it false, so the back button is hidden.
     */
    private boolean showBack;
    private String adType;
    private String adValue;

    public PhotographsFragment() {
    }

    /**
     * Always sets showBack to true, so fragments made here show a back button that finishes the
     * host activity.
     */
    public static PhotographsFragment newInstance(String adType,
                                                  String adValue) {
        PhotographsFragment newf = new PhotographsFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", true);
        args.putString("adType", adType);
        args.putString("adValue", adValue);
        newf.setArguments(args);
        return newf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Arguments are null for a fragment made with the plain constructor, and then the
            // fields keep their defaults of false and null.
            if (getArguments() != null) {
                showBack = getArguments().getBoolean("showBack");
                adType = getArguments().getString("adType");
                adValue = getArguments().getString("adValue");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The view is built only on the first call and kept in a field. Later calls reuse it with
        // its adapter data and page intact, so only the first creation triggers the initial load.
        if (view == null) {
            view = inflater.inflate(R.layout.photographs_fragment, container, false);
            ImageButton back = (ImageButton) view.findViewById(R.id.ivbtn_back);
            if (showBack) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }

            gridView = (PullToRefreshGridView) view.findViewById(R.id.photo_gridView);
            adapter = new PhotographsAdapter(getActivity());
            gridView.setAdapter(adapter);
            // BOTH enables pulling from the header and from the footer.
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    // A header pull reloads page 1 without a progress dialog, and a footer pull
                    // asks for page + 1.
                    if (refreshView.isHeaderShown()) {
                        initData(false, false);
                    } else {
                        initData(true, false);
                    }
                }
            });
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // The label is rebuilt from the current time on every scroll callback; the
                    // flag value is passed to formatDateTime as it stands.
                    String label = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            131584);
                    // At the top of the grid (first visible item 0) the loading labels describe a
                    // refresh; anywhere else they describe loading more.
                    if (firstVisibleItem == 0) {
                        gridView.getLoadingLayoutProxy().setRefreshingLabel(
                                getResources().getString(R.string.refreshing));
                        gridView.getLoadingLayoutProxy().setPullLabel(
                                getResources().getString(R.string.pulltorefresh));
                        gridView.getLoadingLayoutProxy().setReleaseLabel(
                                getResources().getString(R.string.releasetorefersh));
                        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                getResources().getString(R.string.lastrefreshtime) + label);
                    } else {
                        gridView.getLoadingLayoutProxy().setRefreshingLabel(
                                getResources().getString(R.string.loading));
                        gridView.getLoadingLayoutProxy().setPullLabel(
                                getResources().getString(R.string.pulltoloading));
                        gridView.getLoadingLayoutProxy().setReleaseLabel(
                                getResources().getString(R.string.pulltoloading));
                        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                getResources().getString(R.string.lastloadingtime) + label);
                    }
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), PhotographDetailActivity.class);
                    // The id is turned into a string by concatenation, so a missing id is sent as
                    // "null".
                    intent.putExtra("id", "" + adapter.getData(position).get("id"));

                    startActivity(intent);
                }
            });
            // First load: page 1, with the progress dialog shown.
            initData(false, true);
        }
        // A View can have only one parent. The cached view may still sit in the previous
        // container, so it is detached before being returned for the new one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initData(boolean more, boolean showProgress) {
        // For example, with page at 3 a load-more request asks for page 4, while any refresh asks
        // for page 1.
        int p = 1;
        if (more) {
            p = page + 1;
        }
        // A fresh map is built per request. targetParams is added only when adValue is non-empty.
        Map<String, Object> map = new HashMap<>();
        map.put("r", "shootMessage/list");
        map.put("page", p);
        map.put("size", SIZE);
        if (!StringUtils.isEmpty(adValue)) {
            map.put("targetParams", adValue);
        }

        // A copy of p that the anonymous callback can capture. page itself stays unchanged until
        // the request succeeds.
        final int finalP = p;
        requestDataWithRefresh(map, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {

                try {
                    // The unchecked cast and the adapter calls sit inside the try. Any exception
                    // is printed and leaves both the adapter and page as they were.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    if (more) {
                        adapter.addData(list);
                        // page moves only after the append, for example from 3 to 4. A failed
                        // load-more therefore retries the same page next time.
                        page = finalP;
                    } else {
                        adapter.setData(list);
                        // A refresh replaces all items and resets page to 1.
                        page = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRefreshCompleted() {
                // Closes the progress dialog and stops the pull animation; this code does neither
                // anywhere else.
                dismissProgress();
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
