/*
 * Shows plane ticket orders under three radio tabs (normal, change and refund) that share one
 * pull-to-refresh list and one mDatas list. Switching tabs resets pageIndex to 1, clears mDatas,
 * binds that tab's adapter to the list, and loads page 1 from that tab's endpoint. A pull from the
 * top reloads page 1, and a pull from the bottom requests the next page of 20. Each load callback
 * drops its result if another tab has been checked since the request, replaces the rows on page 1,
 * and appends them on later pages. The fragment registers on EventBus in initView and unregisters
 * in onDestroy.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.planefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneChangeOrderListAdapter;
import cn.com.zalrilia.lvpai.adapter.PlaneOrderListAdapter;
import cn.com.zalrilia.lvpai.adapter.PlaneRefundOrderListAdapter;
import cn.com.zalrilia.lvpai.global.PlaneOrderEvent;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseListFragment;
import cn.com.zalrilia.lvpai.ui.planeticket.PlaneOrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.changeorder.ChangeOrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.refundorder.RefundOrderDetailActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 机票订单首页
 */
public class PlaneOrderFragment extends BaseListFragment {
    /**
     * Every tab's adapter is built over this one list, so it always holds the rows of the tab that
     * is checked.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    /**
     * 1-based page number that is sent with each request; the tab listener, onResume and the top
     * pull all reset it to 1.
     */
    private int pageIndex = 1;
    private PullToRefreshListView mListView;
    private PlaneOrderListAdapter mAdapter;
    private PlaneRefundOrderListAdapter refundAdapter;
    private PlaneChangeOrderListAdapter changeAdapter;
    private RadioGroup rgp_parent;
    private RadioButton rdo_normal_order;
    private RadioButton rdo_refund_order;
    private RadioButton rdo_change_order;
    private View vemtpy;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_plane_order_list, container, false);
        EventBus.getDefault().register(this);
        setView(view);
        return view;
    }

    @Override
    protected void setView(View view) {
        windowView = view;
        rgp_parent = (RadioGroup) view.findViewById(R.id.rgp_parent);
        rdo_normal_order = (RadioButton) view.findViewById(R.id.rdo_normal_order);
        rdo_refund_order = (RadioButton) view.findViewById(R.id.rdo_refund_order);
        rdo_change_order = (RadioButton) view.findViewById(R.id.rdo_change_order);
        mListView = initListView(new onRefreshListener() {
            @Override
            public void onRefreshListView() {
                // A visible header means the pull came from the top. For example, after pages 1
                // and 2 have loaded, a bottom pull raises pageIndex to 3 and appends that page.
                if (mListView.isHeaderShown()) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                refreshData(false);
            }
        }, new mOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClick(position);
            }
        });
        vemtpy = windowView.findViewById(R.id.vemtpy);
        addEvent();
        // Because addEvent has already set the listener, this check goes through setChecked, so
        // the normal tab's adapter exists before any load callback uses mAdapter.
        rdo_normal_order.setChecked(true);
    }

    private void addEvent() {
        rgp_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setChecked(checkedId);
            }
        });
    }

    private void setChecked(int checkedId) {
        // The new tab starts from its first page, so its result replaces the list instead of being
        // appended to it.
        pageIndex = 1;
        switch (checkedId) {
            case R.id.rdo_normal_order://普通机票订单
                setRdoView(rdo_normal_order);
                loadData(true);
                break;
            case R.id.rdo_change_order://机票改签
                setRdoView(rdo_change_order);
                loadChange(true);
                break;
            case R.id.rdo_refund_order://退票机票订单
                setRdoView(rdo_refund_order);
                loadRefund(true);
                break;
        }
    }

    /**
     * 设置订单adapter以及选中效果
     *
     * @param rdo
     */
    private void setRdoView(RadioButton rdo) {
        // All three labels are reset to white first, so only the selected tab ends up in the
        // top_bg color.
        rdo_normal_order.setTextColor(getResources().getColor(R.color.white));
        rdo_refund_order.setTextColor(getResources().getColor(R.color.white));
        rdo_change_order.setTextColor(getResources().getColor(R.color.white));
        rdo.setTextColor(getResources().getColor(R.color.top_bg));
        // The list is cleared before the new adapter is bound, so the previous tab's rows are
        // never drawn by an adapter of a different kind.
        mDatas.clear();
        switch (rdo.getId()) {
            case R.id.rdo_normal_order:
                mAdapter = new PlaneOrderListAdapter(mActivity, mDatas);
                mListView.setAdapter(mAdapter);
                break;
            case R.id.rdo_change_order:
                changeAdapter = new PlaneChangeOrderListAdapter(mActivity, mDatas);
                mListView.setAdapter(changeAdapter);
                break;
            case R.id.rdo_refund_order:
                refundAdapter = new PlaneRefundOrderListAdapter(mActivity, mDatas);
                mListView.setAdapter(refundAdapter);
                break;
        }
        setMode(mDatas, pageIndex, mListView, vemtpy, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the checked tab's first page with the progress dialog; the page
        // replaces the list when it arrives.
        pageIndex = 1;
        refreshData(true);
    }

    private void refreshData(boolean isShow) {
        // When no tab is checked the id is -1, which matches no case, so nothing is loaded.
        switch (rgp_parent.getCheckedRadioButtonId()) {
            case R.id.rdo_normal_order://普通机票订单
                loadData(isShow);
                break;
            case R.id.rdo_change_order://机票改签
                loadChange(isShow);
                break;
            case R.id.rdo_refund_order://退票机票订单
                loadRefund(isShow);
                break;
        }
    }

    private void itemClick(int position) {
        // Subtracting one skips the list's header row, the same offset that the passenger list
        // uses.
        Map<String, Object> item = mDatas.get(position - 1);
        Bundle bundle = new Bundle();
        // All three detail screens receive the order id under the same "plane_order_id" key.
        bundle.putString("plane_order_id", StringUtils.toString(item.get("id")));
        switch (rgp_parent.getCheckedRadioButtonId()) {
            case R.id.rdo_normal_order://普通机票订单
                UIHelper.startActivity(mActivity, PlaneOrderDetailActivity.class, bundle);
                break;
            case R.id.rdo_change_order://机票改签
                UIHelper.startActivity(mActivity, ChangeOrderDetailActivity.class, bundle);
                break;
            case R.id.rdo_refund_order://退票机票订单
                UIHelper.startActivity(mActivity, RefundOrderDetailActivity.class, bundle);
                break;
        }
    }

    private void loadData(boolean isShow) {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketOrder/orderList");
        params.put("page", pageIndex);
        // Pages hold 20 orders, and pageIndex selects which block of 20 the server returns.
        params.put("size", 20);
        requestDataWithRefresh(params, isShow, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                // This drops a stale reply. For example, if the user switches to refunds while a
                // normal-order request is pending, its rows are discarded instead of going into
                // the list that the refund adapter draws.
                if (rgp_parent.getCheckedRadioButtonId() != R.id.rdo_normal_order) {
                    return;
                }
                // Page 1 replaces the rows and later pages append: a second page of 20 takes
                // mDatas from 20 rows to 40.
                if (pageIndex == 1) {
                    mDatas.clear();
                }
                // A null or empty page adds nothing, so on page 1 the list stays empty, and on
                // later pages the rows already shown are kept.
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                }
                // Only the adapter of the checked tab is notified, because the guard above has
                // confirmed that it is the one bound to the list.
                mAdapter.notifyDataSetChanged();
                setMode(mDatas, pageIndex, mListView, vemtpy, true, false);
            }

            @Override
            public void onRefreshCompleted() {
                // This ends the progress dialog and the pull animation for both shown and silent
                // loads.
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    private void loadRefund(boolean isShow) {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketRefund/list");
        params.put("page", pageIndex);
        params.put("size", 20);
        requestDataWithRefresh(params, isShow, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                // The same stale-reply guard applies, here for the refund tab.
                if (rgp_parent.getCheckedRadioButtonId() != R.id.rdo_refund_order) {
                    return;
                }
                if (pageIndex == 1) {
                    mDatas.clear();
                }
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                }
                // refundAdapter was assigned when the refund tab was selected, and the guard
                // ensures that tab is still checked.
                refundAdapter.notifyDataSetChanged();
                setMode(mDatas, pageIndex, mListView, vemtpy, true, false);
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    private void loadChange(boolean isShow) {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketEndorse/list");
        params.put("page", pageIndex);
        params.put("size", 20);
        requestDataWithRefresh(params, isShow, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                // The same stale-reply guard applies, here for the change tab.
                if (rgp_parent.getCheckedRadioButtonId() != R.id.rdo_change_order) {
                    return;
                }
                if (pageIndex == 1) {
                    mDatas.clear();
                }
                if (list != null && list.size() > 0) {
                    mDatas.addAll(list);
                }
                // changeAdapter was assigned when the change tab was selected, and the guard
                // ensures that tab is still checked.
                changeAdapter.notifyDataSetChanged();
                setMode(mDatas, pageIndex, mListView, vemtpy, true, false);
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(PlaneOrderEvent event) {
        if (event != null && event.getMessage() != null) {
            // A message whose what is 0 is ignored; any other value performs a click on the button
            // of the tab that is checked.
            int msgWhat = event.getMessage().what;
            switch (msgWhat) {
                case 0:
                    break;
                default:
                    switch (rgp_parent.getCheckedRadioButtonId()) {
                        case R.id.rdo_normal_order://普通机票订单
                            rdo_normal_order.performClick();
                            break;
                        case R.id.rdo_change_order://机票改签
                            rdo_change_order.performClick();
                            break;
                        case R.id.rdo_refund_order://退票机票订单
                            rdo_refund_order.performClick();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initView, so that events stop reaching the fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
