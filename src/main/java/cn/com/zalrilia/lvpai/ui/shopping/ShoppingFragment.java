/*
 * Shows the user's shopping cart as a paged pull-to-refresh list where rows can be selected,
 * totalled, deleted or sent for purchase. initView builds the view hierarchy once and wires every
 * listener, and initData fetches pages of SIZE rows and either replaces or extends the shared list
 * the adapter renders. The selection lives in the adapter's selectedIds. The select-all checkbox,
 * the delete and buy buttons and the two adapter callbacks all change or read it, and updateMoney
 * recomputes the total from it. onResume reloads the first page whenever login info is present.
 */
package cn.com.zalrilia.lvpai.ui.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ShoppingListAdapter;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the adapter's two callbacks so that row removals and row checkbox changes report back
 * here and keep the total current.
 */
public class ShoppingFragment extends BaseFragment implements ShoppingListAdapter.OnRemovedClickListener, ShoppingListAdapter.OnCheckedChkChangeListener {
    /**
     * Page size sent with every cart list request.
     */
    private final int SIZE = 20;

    public CheckBox cbAll;
    public MyTextView tvMoney;
    private Button btnDel;
    private PullToRefreshListView listView;
    private ShoppingListAdapter adapter;
    /**
     * Rows rendered by the adapter. initData changes this list in place with clear and addAll
     * instead of assigning a new list.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    UserInfoResult infoResult;
    private View view;
    /**
     * Last page number loaded successfully; a load-more request asks for page + 1, and a refresh
     * resets it to 1.
     */
    int page;
    private boolean isvisible;
    private LinearLayout ll_bottom, empty_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoResult = UserInfoUtils.getLoginInfo(getActivity());

        //获取Fragment传递过来的参数
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so the back button stays hidden
            // unless a caller passes true.
            isvisible = getArguments().getBoolean("isvisible");
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The inflated view is cached, so a later call reuses the same hierarchy and listeners
        // instead of inflating and wiring them again.
        if (view == null) {
            view = inflater.inflate(R.layout.shopping_fragment, container, false);
            // An exception thrown while finding or wiring views is only printed; the cached view
            // is still returned below.
            try {
                ImageButton back = (ImageButton) view.findViewById(R.id.ivbtn_back);
                if (isvisible) {
                    back.setVisibility(View.VISIBLE);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });
                } else {
                    back.setVisibility(View.GONE);
                }
                btnDel = (Button) view.findViewById(R.id.del);
                // Hidden until initData loads a non-empty first page.
                btnDel.setVisibility(View.GONE);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.selectedIds.size() != 0) {
                            // The selection is copied into a final array so the dialog callback
                            // can use it and StringUtils.join can build the ids value, e.g.
                            // selected "3" and "7" become "3,7".
                            final String[] idss = new String[adapter.selectedIds.size()];
                            for (int i = 0; i < adapter.selectedIds.size(); i++) {
                                idss[i] = adapter.selectedIds.get(i);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("温馨提示");
                            builder.setMessage("您确定要删除所选套系么？");
                            // The delete action is attached to the negative button slot and Cancel
                            // to the positive slot; only this handler sends the request.
                            builder.setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("r", "shoppingcart/delete");
                                            params.put("ids", StringUtils.join(idss, ","));
                                            requestData(params, new OnRequestListener() {
                                                @Override
                                                public void onSuccess(Map<String, Object> result) {
                                                    ToastUtil.show("删除成功");
                                                    // After a successful delete the selection is cleared
                                                    // and page 1 is reloaded with progress shown, which
                                                    // also resets the checkbox and the total.
                                                    adapter.selectedIds.clear();
                                                    adapter.notifyDataSetChanged();
                                                    initData(false, true);
                                                }

                                                @Override
                                                public void onFail(Map<String, Object> result) {

                                                }

                                                @Override
                                                public void onCompleted() {
                                                    dismissProgress();
                                                }
                                            }, true, 0);
                                        }
                                    });
                            builder.setPositiveButton("取消", null);
                            builder.create().show();
                        } else {
                            ToastUtil.show("请选择您要删除的套系！");
                        }
                    }
                });

                cbAll = (CheckBox) view.findViewById(R.id.all);
                listView = (PullToRefreshListView) view.findViewById(R.id.shopping_listView);
                adapter = new ShoppingListAdapter(getActivity(), list);
                adapter.setOnRemovedClickListener(this);
                adapter.setOnCheckedChkChangeListener(this);
                listView.setAdapter(adapter);
                // BOTH enables pull-down to refresh and pull-up to load the next page.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
                empty_view = (LinearLayout) view.findViewById(R.id.empty_view);
                empty_view.setVisibility(View.GONE);
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A visible header means the user pulled from the top, so page 1 replaces
                        // the list; otherwise the footer was pulled and the next page is appended.
                        if (refreshView.isHeaderShown()) {
                            initData(false, false);
                        } else {
                            initData(true, false);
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
                        // Formats the current time with the given flags for the last-updated
                        // label; it is rebuilt on every scroll event.
                        String label = DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(), 131584);
                        // At the top of the list the loading layout shows refresh wording;
                        // anywhere else it shows load-more wording, so the labels match the
                        // gesture available at that position.
                        if (firstVisibleItem == 0) {
                            listView.getLoadingLayoutProxy().setRefreshingLabel(
                                    getResources().getString(R.string.refreshing));
                            listView.getLoadingLayoutProxy().setPullLabel(
                                    getResources().getString(R.string.pulltorefresh));
                            listView.getLoadingLayoutProxy().setReleaseLabel(
                                    getResources().getString(R.string.releasetorefersh));
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    getResources().getString(R.string.lastrefreshtime) + label);
                        } else {
                            listView.getLoadingLayoutProxy().setRefreshingLabel(
                                    getResources().getString(R.string.loading));
                            listView.getLoadingLayoutProxy().setPullLabel(
                                    getResources().getString(R.string.pulltoloading));
                            listView.getLoadingLayoutProxy().setReleaseLabel(
                                    getResources().getString(R.string.pulltoloading));
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    getResources().getString(R.string.lastloadingtime) + label);
                        }
                    }
                });

                cbAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A CheckBox toggles its checked state before its click listener runs, so
                        // isChecked here already holds the new state.
                        if (cbAll.isChecked()) {
                            selectedAll();
                            cbAll.setText("全不选");
                        } else {
                            selectedNone();
                            cbAll.setText("全选");
                        }
                    }
                });

                tvMoney = (MyTextView) view.findViewById(R.id.money);
                Button btnCommit = (Button) view.findViewById(R.id.commit);
                btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Purchase needs at least one selected row; with an empty selection only a
                        // toast is shown.
                        if (adapter.selectedIds.size() != 0) {
                            final String[] idss = new String[adapter.selectedIds.size()];
                            for (int i = 0; i < adapter.selectedIds.size(); i++) {
                                idss[i] = adapter.selectedIds.get(i);
                            }

                            Map<String, Object> params = new HashMap<>();
                            params.put("r", "shoppingcart/buyItem");
                            params.put("ids", StringUtils.join(idss, ","));
                            requestData(params, new OnRequestListener() {
                                @Override
                                public void onSuccess(Map<String, Object> result) {
                                    // The selection is cleared before navigating, but the total
                                    // text and select-all checkbox are not reset here; onResume
                                    // resets them when this fragment returns.
                                    adapter.selectedIds.clear();
                                    adapter.notifyDataSetChanged();

                                    // One bought item opens its order detail using the id at
                                    // results[0].results.id, and nothing opens if any level is
                                    // missing or the id is empty. Several items open the order
                                    // list instead.
                                    if (idss.length == 1) {
                                        List<Map<String, Object>> orders = (List<Map<String, Object>>) result.get("results");
                                        if (orders != null && orders.size() > 0) {
                                            Map<String, Object> order = (Map<String, Object>) orders.get(0).get("results");
                                            if (order != null && order.size() > 0) {
                                                String id = cn.com.zalrilia.lvpai.util.StringUtils.toString(order.get("id"));
                                                if (!cn.com.zalrilia.lvpai.util.StringUtils.isEmpty(id)) {
                                                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                                    intent.putExtra("id", id);
                                                    getActivity().startActivity(intent);
                                                }
                                            }
                                        }
                                    } else if (idss.length > 1) {
                                        Intent intent = new Intent(getActivity(), OrdersListActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                }

                                @Override
                                public void onFail(Map<String, Object> result) {

                                }

                                @Override
                                public void onCompleted() {
                                    dismissProgress();
                                }
                            }, true, 0);
                        } else {
                            ToastUtil.show("请选择您想购买的套系！");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A View can have only one parent, so the cached view is detached from its previous
        // container; adding it again would otherwise throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Selects every loaded row, including rows whose failureType is non-zero; updateMoney still
     * leaves those out of the total.
     */
    private void selectedAll() {
        adapter.selectedIds.clear();
        for (int i = 0; i < list.size(); i++) {
            adapter.selectedIds.add(cn.com.zalrilia.lvpai.util.StringUtils.toString(list.get(i).get("id")));
        }
        updateMoney();
        adapter.notifyDataSetChanged();
    }

    private void selectedNone() {
        adapter.selectedIds.clear();
        updateMoney();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sums totalPrice over rows that are selected and have failureType 0. Example: rows id 1
     * (price 100, failureType 0) and id 2 (price 50, failureType 1) with both selected give
     * "合计：100".
     */
    private void updateMoney() {
        int money = 0;
        if (adapter.selectedIds.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);
                String id = cn.com.zalrilia.lvpai.util.StringUtils.toString(item.get("id"));
                int status = cn.com.zalrilia.lvpai.util.StringUtils.toInt(item.get("failureType"));
                // Each selected entry equal to the row id adds the price once, so a duplicated id
                // in selectedIds counts that row twice.
                for (int j = 0; j < adapter.selectedIds.size(); j++) {
                    if (id.equals(adapter.selectedIds.get(j)) && status == 0) {
                        // The value is concatenated with an empty string before toInt, so toInt
                        // always receives a String.
                        money += cn.com.zalrilia.lvpai.util.StringUtils.toInt(item.get("totalPrice") + "");
                    }
                }
            }
        }
        tvMoney.setText("合计：" + money);
    }

    /**
     * more=true appends the next page and more=false replaces the list with page 1. The checkbox,
     * the selection and the total are reset before the request in both cases, so appending also
     * drops the current selection.
     */
    public void initData(boolean more, boolean showProgress) {
        updateCbAll(false);
        adapter.selectedIds.clear();
        // Example: with page 2 loaded, a load-more request asks for page 3. The page field changes
        // only in onSuccess, so a failed request leaves it at 2.
        final int p = more ? page + 1 : 1;
        final boolean isAppend = more;
        tvMoney.setText("合计：0");

        Map<String, Object> params = new HashMap<>();
        params.put("r", "shoppingcart/list");
        params.put("page", p);
        params.put("size", SIZE);
        requestDataWithRefresh(params, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> newList = (List<Map<String, Object>>) result.get("results");
                // Appending leaves the empty-view, list, delete-button and bottom-bar visibility
                // as the last refresh set it.
                if (isAppend) {
                    list.addAll(newList);
                    page = p;
                } else {
                    list.clear();
                    list.addAll(newList);
                    page = 1;
                    // A non-empty first page shows the list, the delete button and the bottom bar;
                    // an empty one shows only the empty view.
                    if (list != null && list.size() != 0) {
                        empty_view.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        btnDel.setVisibility(View.VISIBLE);
                        ll_bottom.setVisibility(View.VISIBLE);
                    } else {
                        empty_view.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        btnDel.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRefreshCompleted() {
                // Both the progress dialog and the pull-to-refresh indicator are stopped here, the
                // latter so the list leaves its refreshing state.
                dismissProgress();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * setChecked does not fire the click listener wired in initView, so this only syncs the
     * checkbox state and label and leaves the selection alone.
     */
    public void updateCbAll(boolean isAll) {
        if (isAll) {
            cbAll.setChecked(true);
            cbAll.setText("全不选");
        } else {
            cbAll.setChecked(false);
            cbAll.setText("全选");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 with progress on every resume while login info exists; without it the
        // list is left as it was.
        if (UserInfoUtils.getLoginInfo(getActivity()) != null) {
            initData(false, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This sends a delete for the item at position and drops it from the selection and the total;
     * the adapter then removes the row.
     */
    @Override
    public void onRemoved(int position) {
        // The row is read before the request so its id is still available for the selection and
        // the request parameter.
        Map<String, Object> item = list.get(position);
        // The id is dropped from the selection before the total is recomputed, so the removed row
        // no longer counts toward the total.
        adapter.selectedIds.remove(cn.com.zalrilia.lvpai.util.StringUtils.toString(item.get("id")));
        updateMoney();

        Map<String, Object> params = new HashMap<>();
        params.put("r", "shoppingcart/delete");
        // Deletes a single id, so no joining is needed unlike the batch delete.
        params.put("ids", cn.com.zalrilia.lvpai.util.StringUtils.toString(item.get("id")));
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.show("删除成功");
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, true, 0);
    }

    @Override
    public void onCheckChk(int position) {
        // Each checkbox change in a row recomputes the total from the adapter's current selection.
        updateMoney();
    }
}
