/*
 * Base fragment for pull-to-refresh list screens: it inflates a layout holding the list and passes
 * it to setView, and initListView wires the list's refresh, scroll and click events to two small
 * abstract callback classes. setMode then chooses the pull modes, the empty view and a "no more
 * data" footer by comparing the number of items loaded with 20 items per page up to pageIndex.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListFragment extends BaseFragment {
    /**
     * Footer shared across setMode calls; non-null only while it is attached to the list.
     */
    private View footerView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_pulltorefreshlistview_divider, container, false);
        setView(view);
        return view;
    }

    protected abstract void setView(View view);

    /**
     * Inner, non-static callback classes, so an instance needs an enclosing fragment.
     */
    public abstract class onRefreshListener {
        protected onRefreshListener() {
        }

        public abstract void onRefreshListView();
    }

    public abstract class mOnItemClickListener {
        protected mOnItemClickListener() {
        }

        public abstract void onItemClick(int pos);
    }

    protected PullToRefreshListView initListView(final onRefreshListener onRefreshListener, final mOnItemClickListener onItemClickListener) {
        final PullToRefreshListView mListView = (PullToRefreshListView) windowView.findViewById(R.id.mListView);
        // BOTH allows pulling from the start and from the end, and both call the same refresh
        // callback.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefreshListView();
                }
            }
        });

        // 下拉上拉时，显示提示信息
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The time text is rebuilt on every scroll callback, using date flags given as a
                // number.
                final String currentTime = DateUtils.formatDateTime(MyApplication.getInstance().getApplicationContext(), System.currentTimeMillis(), 131584);
                // At the first item the labels describe refreshing; anywhere else they describe
                // loading more.
                if (firstVisibleItem == 0) {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + currentTime);
                } else {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + currentTime);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (onItemClickListener != null) {
                    // The raw position from the ListView is forwarded, and only when a click
                    // listener was given.
                    onItemClickListener.onItemClick(pos);
                }
            }
        });

        return mListView;
    }


    /**
     * Returns ten maps, each with the single key "test" and values "test0" to "test9".
     */
    protected List<Map<String, Object>> getTestData() {
        List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
        Map<String, Object> item;
        for (int i = 0; i < 10; i++) {
            item = new HashMap<String, Object>();
            item.put("test", "test" + i);
            mDatas.add(item);
        }

        return mDatas;
    }

    /**
     * bool true keeps the empty view hidden even when there is no data; showfooter decides whether
     * the footer is added or kept.
     */
    protected void setMode(List<Map<String, Object>> mDatas, int pageIndex, PullToRefreshListView mListView, View vemtpy, boolean showfooter, boolean bool) {
        vemtpy.setVisibility(View.GONE);
        // No data: only pull from start is allowed, and the footer is removed unless showfooter is
        // set.
        if (mDatas.size() == 0) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (!bool) {
                vemtpy.setVisibility(View.VISIBLE);
            }
            if (!showfooter) {
                if (footerView != null) {
                    mListView.getRefreshableView().removeFooterView(footerView);
                    footerView = null;
                }
            }
        } else if (mDatas.size() < pageIndex * 20) {
            if (showfooter) {
                // The footer is inflated and added when not shown; later calls reuse it until it is removed.
                if (footerView == null) {
                    footerView = mActivity.getLayoutInflater().inflate(R.layout.layout_footer_no_data, null);
                    mListView.getRefreshableView().addFooterView(footerView);
                }
            }
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // More data may follow, so loading from the end is enabled again and any footer is
            // taken off.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (footerView != null) {
                mListView.getRefreshableView().removeFooterView(footerView);
                footerView = null;
            }
        }
    }
}
