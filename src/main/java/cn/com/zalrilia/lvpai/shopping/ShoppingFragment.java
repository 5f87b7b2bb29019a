/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list with a select-all box, a
 * delete button, a running total and a commit button. onCreate prepares the progress dialog and
 * login info, and onCreateView wires the widgets and loads page 1 through initData. Pulling from
 * the header reloads page 1, and pulling from the footer fetches the next page.
 * ShoppingListAdapter holds the rows and their selection and calls back into updateCbAll and
 * tvMoney. Its buy and delete requests call initData(false) again after they succeed.
 */
package cn.com.zalrilia.lvpai.shopping;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.result.UserInfoResult;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class ShoppingFragment extends Fragment {
    /**
     * Lazily created on the first getInstance call; later calls return this same shared
     * fragment until it is destroyed.
     */
    private static ShoppingFragment fragment;
    private PullToRefreshListView listView;
    private ShoppingListAdapter adapter;
    /**
     * Public so the adapter can switch its clickability and check state from setData and
     * updateCbAll.
     */
    public CheckBox cbAll;
    private Button btnDel;
    /**
     * Public because the adapter's updateMoney writes the selected total here; initData resets it
     * to zero before each load.
     */
    public MyTextView tvMoney;
    private Button btnCommit;

    public static ShoppingFragment getInstance() {
        if (fragment == null)
            fragment = new ShoppingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must exist before onCreateView calls initData, because the load task shows
        // dg and reads the user id from infoResult; the fragment lifecycle runs onCreate first.
        dg = new MyProgressDialog(getActivity());
        infoResult = UserInfoUtils.getLoginInfo(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points to this fragment, so getInstance
        // builds a fresh one next time without dropping a newer instance.
        if (fragment == this)
            fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_fragment, null);

        btnDel = (Button) view.findViewById(R.id.del);
        btnDel.setTypeface(MyApplication.getInstanceTypeface());
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter collects the checked rows, asks for confirmation and then posts the
                // delete request.
                adapter.doDel();
            }
        });
        cbAll = (CheckBox) view.findViewById(R.id.all);

        listView = (PullToRefreshListView) view.findViewById(R.id.shopping_listView);
        // The adapter constructor already calls updateCbAll, which touches cbAll, so cbAll has to
        // be looked up above before this line runs.
        adapter = new ShoppingListAdapter(this);
        listView.setAdapter(adapter);
        // BOTH turns on pulling from the top and from the bottom, and the refresh listener tells
        // them apart with isHeaderShown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull reloads from page 1 and replaces the rows; a footer pull requests
                // page + 1 and appends the result.
                if (refreshView.isHeaderShown())
                    initData(false);
                else
                    initData(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The labels are rewritten on every scroll so the indicator text fits the end the
                // user can pull from. At the top it talks about refreshing; anywhere else it talks
                // about loading more. The current time is formatted with the DateUtils flags given
                // here.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), 131584);
                if (firstVisibleItem == 0) { // 滑达顶部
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
        cbAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // By the time the click arrives the box has already toggled, so isChecked is the
                // new state. Checked selects every row and offers "全不选"; unchecked clears them all
                // and offers "全选".
                if (cbAll.isChecked()) {
                    adapter.selectedAll();
                    cbAll.setText("全不选");
                } else {
                    adapter.selectedNone();
                    cbAll.setText("全选");
                }
            }
        });
        tvMoney = (MyTextView) view.findViewById(R.id.money);
        btnCommit = (Button) view.findViewById(R.id.commit);
        btnCommit.setTypeface(MyApplication.getInstanceTypeface());
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.doBuy();
            }
        });
        // Loads page 1 as soon as the view exists.
        initData(false);
        return view;
    }

    private MyProgressDialog dg;
    private AsyncTask<String, String, Map<String, Object>> task;
    UserInfoResult infoResult;
    /**
     * Last page loaded successfully; onPostExecute changes it only when the server reports
     * success.
     */
    int page;
    /**
     * Number of rows requested per page.
     */
    private final int SIZE = 20;

    /**
     * more=false asks for page 1 and replaces the adapter data; more=true asks for page + 1 and
     * appends. p is fixed when the call is made: with page 3 the request is for 4, and page
     * becomes 4 only if errorCode is "0", so a failed load can be retried for the same page.
     */
    public void initData(final boolean more) {
        final int p = more ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tvMoney.setText("合计：0");
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> map = new HashMap<String, Object>();
                // r names the server route, page and size do the paging, and userid comes from the
                // login info read in onCreate.
                map.put("r", "shoppingcart/list");
                map.put("page", p);
                map.put("size", SIZE);
                map.put("userid", infoResult.getUserid());
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    // A thrown exception is turned into a result map by ErrorToastUtils, so
                    // onPostExecute handles it on the same errorCode path as a server reply.
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                // errorCode is compared as text, so a numeric 0 and a string "0" both count as
                // success; a missing code becomes "null" and fails.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    if (more) {
                        adapter.addData(list);
                        page = p;
                    } else {
                        adapter.setData(list);
                        page = 1;
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
                // Runs on both success and failure so the pull indicator always stops spinning.
                listView.onRefreshComplete();
            }
        };
        task.execute("");
    }

    /**
     * The adapter calls this after every selection change to keep the box and its label in step:
     * all rows selected gives checked with "全不选", anything else gives unchecked with "全选".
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
}
