/*
 * Shows the action log of a single plane ticket order in a pull-to-refresh list. The order id
 * comes from the "ticketOrderID" argument that newInstance stores. onCreate reads that id, setView
 * builds the list and binds the adapter to mDatas, and each resume or pull calls loadData.
 * loadData posts "ticketOrderLog/allList" with the id and replaces mDatas with the returned
 * results. Tapping a row does nothing.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.planefragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneOrderHistoryAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseListFragment;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link PlaneOrderHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaneOrderHistoryFragment extends BaseListFragment {

    /**
     * This stays null when the fragment has no arguments, and that null is then put into the
     * request parameters.
     */
    private String ticketOrderID;
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private int pageIndex = 1;
    private PullToRefreshListView mListView;
    private PlaneOrderHistoryAdapter mAdapter;
    private View vemtpy;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static PlaneOrderHistoryFragment newInstance(String param1) {
        PlaneOrderHistoryFragment fragment = new PlaneOrderHistoryFragment();
        Bundle args = new Bundle();
        args.putString("ticketOrderID", param1);
        // Keeping the id in the arguments instead of a field set directly lets it survive when the
        // system re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system re-creates fragments through this no-argument constructor, after which onCreate
     * reads the id back from the restored arguments.
     */
    public PlaneOrderHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ticketOrderID = getArguments().getString("ticketOrderID");
        }
    }

    @Override
    protected void setView(View view) {
        windowView = view;
        mListView = initListView(new onRefreshListener() {
            @Override
            public void onRefreshListView() {
                // pageIndex is never sent with the request: every load answers the whole log,
                // which replaces the list. It only sets the pull mode.
                if (mListView.isHeaderShown()) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                loadData(false);
            }
        }, new mOnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        mListView.setBackgroundColor(Color.WHITE);
        // White background and no dividers between the log entries.
        mListView.getRefreshableView().setDividerHeight(0);
        vemtpy = windowView.findViewById(R.id.vemtpy);
        mAdapter = new PlaneOrderHistoryAdapter(mActivity, mDatas);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(true);
    }

    private void loadData(boolean isShow) {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketOrderLog/allList");
        params.put("ticketOrderID", ticketOrderID);
        requestDataWithRefresh(params, isShow, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                // The list is cleared unconditionally because each response is the full log, so an
                // empty or null result leaves an empty list.
                mDatas.clear();
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                setMode(mDatas, pageIndex, mListView, vemtpy, true, false);
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }
}
