/*
 * Shows the photo albums of one completed order detail and lets the user accept or reject the
 * result. The order detail id comes in as the intent extra "id". initData fetches album pages in
 * an AsyncTask and fills PhotoCompletedAdapter; pulling down reloads page one, and tapping a row
 * opens PhotoPreviewActivity. The sure and cannel buttons each open a MaterialDialog, and
 * confirming it calls doOrderAction, which sends an orderdetail/update request with action "101"
 * or, with a typed reason, "93". On success the activity returns RESULT_OK and finishes, and after
 * "101" it also opens OrderJudgeActivity.
 */
package cn.com.zalrilia.lvpai.ui.photocompleted;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotoCompletedAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderJudgeActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the setting, sure and cannel buttons; every other view gets its
 * own anonymous listener.
 */
public class PhotoCompletedActivity extends BaseActivity implements View.OnClickListener {

    private PhotoCompletedAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Last page number that loaded successfully. Only onPostExecute changes it, so after a failed
     * request it keeps its old value.
     */
    int page;
    /**
     * Page size sent with every list request.
     */
    private final int SIZE = 20;
    /**
     * Holds whichever request started last, because initData and doOrderAction both assign it.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Built lazily by showSatisfactionPop and reset to null when it is dismissed, so each showing
     * builds a fresh window.
     */
    private PopupWindow satisfactionPop;
    /**
     * Shared by both dialog branches in onClick. Their listeners read this field, so they dismiss
     * whichever dialog was stored last.
     */
    private MaterialDialog materialDialog;
    /**
     * Order detail id, sent as orderDetailID in the list request and as id in the update request.
     */
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_completed);
        // Registers this activity with the app-wide ActivityManager.
        ActivityManager.getInstance().addActivity(this);
        orderid = getIntent().getStringExtra("id");
        if (orderid == null) {
            finish();
        }
        initView();
        initData(false);
    }

    private void initView() {
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnSetting = (Button) findViewById(R.id.setting);
        btnSetting.setOnClickListener(this);


        Button btnsure = (Button) findViewById(R.id.sure);
        Button btncannel = (Button) findViewById(R.id.cannel);
        btnsure.setOnClickListener(this);
        btncannel.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only a pull from the top of the list triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new PhotoCompletedAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header-side pull reloads from page one and replaces the current rows.
                if (refreshView.isHeaderShown()) {
                    initData(false);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The label time is recomputed on every scroll callback, so it shows the moment
                // the list last moved.
                String lastUpdateTime = DateUtils.formatDateTime(PhotoCompletedActivity.this,
                        System.currentTimeMillis(), 131584);
                if (firstVisibleItem == 0) {// 顶部状态
                    listView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.refreshing));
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as row 0, so adapter indexes are one
                // lower. For example, tapping the first album gives position 1, which maps to
                // index 0.
                Map<String, Object> item = adapter.getData(position - 1);
                Intent intent = new Intent(PhotoCompletedActivity.this, PhotoPreviewActivity.class);
                // Prefixing with "" turns any value into a string, and a missing key becomes the
                // text "null".
                intent.putExtra("photoalbumid", "" + item.get("id"));
                intent.putExtra("title", "" + item.get("albumName"));
                startActivity(intent);
            }
        });
    }

    /**
     * With more=false it loads page 1 and replaces the rows; with more=true it loads the next page
     * and appends it.
     */
    private void initData(boolean more) {
        final int pageToLoad;
        if (more) {
            // For example, with page 3 this requests page 4, and page becomes 4 only if that
            // request succeeds.
            pageToLoad = page + 1;
        } else {
            pageToLoad = 1;
        }
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {

                Map<String, Object> map = new HashMap<>();
                map.put("r", "orderFactoryGoods/list");
                map.put("orderDetailID", orderid);
                // The captured pageToLoad is used rather than page, because page may only change
                // after a successful reply.
                map.put("page", pageToLoad);
                map.put("size", SIZE);

                Map<String, Object> hashmap = null;
                try {
                    hashmap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    // A thrown exception is turned into an error map, so onPostExecute receives a
                    // map in both cases and reads errorCode the same way.
                    hashmap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return hashmap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // The code is compared as a string, so an Integer 0 and a String "0" both count as
                // success. A missing code becomes "null" and takes the error branch.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> photo = (List<Map<String, Object>>) result.get("results");
                    // Appending and advancing page happen together, so page always matches what
                    // the adapter holds.
                    if (more) {
                        adapter.addData(photo);
                        page = pageToLoad;
                    } else {
                        adapter.setData(photo);
                        page = 1;
                    }
                } else {
                    showToast("" + result.get("errorStr"));
                }
                // Called on both success and error so the refresh header never stays in its
                // spinning state.
                listView.onRefreshComplete();

            }
        };
        task.execute("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                showSatisfactionPop();
                break;
            case R.id.cannel:
                // The cannel path shows an editable reason box and sends action "93" with the
                // typed text.
                View mview = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
                final EditText content = (EditText) mview.findViewById(R.id.content);
                content.setTypeface(MyApplication.getInstanceTypeface());
                materialDialog = UIHelper
                        .showMaterialDialog(this, "请输入您不满意的理由", mview);
                materialDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only an empty field is refused. The dialog then stays open so the user
                        // can type a reason.
                        if (("" + content.getText()).length() == 0) {
                            showToast("请输入您不满意的理由");
                        } else {
                            materialDialog.dismiss();
                            doOrderAction("93", "" + content.getText());
                        }
                    }
                }).setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                }).show();
                break;
            case R.id.sure:

                // The sure path reuses the same layout but hides the input and shows the fixed
                // text view, so it asks for confirmation only.
                View cnlView = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
                final EditText cnlcontent = (EditText) cnlView.findViewById(R.id.content);
                cnlcontent.setTypeface(MyApplication.getInstanceTypeface());
                cnlcontent.setVisibility(View.GONE);
                MyTextView cnlmytextview = (MyTextView) cnlView.findViewById(R.id.context);
                cnlmytextview.setVisibility(View.VISIBLE);
                materialDialog = UIHelper
                        .showMaterialDialog(this, "温馨提示", cnlView);
                materialDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        // No reason is needed here, so usermessage is sent as null.
                        doOrderAction("101", null);
                    }
                }).setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Public with a single View parameter, which is the signature Android uses for onClick
     * handlers declared in a layout. It closes the screen like the back arrow does.
     */
    public void onBack(View view) {
        finish();
    }

    private void showSatisfactionPop() {
        // The popup is built only on first use or after a dismissal has cleared the field.
        if (satisfactionPop == null) {
            View view = getLayoutInflater().inflate(R.layout.satisfaction_pop, null);
            // The final true makes the window focusable, so it receives key and touch input while
            // shown.
            satisfactionPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            //满意与不满意
            Button btnSatisfaction = (Button) view.findViewById(R.id.satisfaction);
            btnSatisfaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    satisfactionPop.dismiss();
                }
            });
            Button btnUnsatisfaction = (Button) view.findViewById(R.id.unsatisfactory);
            btnUnsatisfaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    satisfactionPop.dismiss();
                }
            });

            satisfactionPop.setTouchable(true);
            satisfactionPop.setOutsideTouchable(true);
            // A background drawable is set so outside touches can dismiss the window; colour 0
            // keeps it fully transparent.
            satisfactionPop.setBackgroundDrawable(new ColorDrawable(0));
            satisfactionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field here means the next call rebuilds the popup and its
                    // listeners.
                    satisfactionPop = null;
                }
            });
        }

        // Each call toggles the popup: it hides it if shown, otherwise it centres it over the root
        // view R.id.index.
        if (satisfactionPop.isShowing()) {
            satisfactionPop.dismiss();
        } else {
            View rootView = findViewById(R.id.index);
            satisfactionPop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Sends the given action code for this order detail. On success it returns RESULT_OK to the
     * caller and closes the screen; on failure it shows the server's errorStr and stays open.
     */
    private void doOrderAction(final String orderaction, final String reason) {
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {

                Map<String, Object> map = new HashMap<>();
                map.put("r", "orderdetail/update");
                map.put("id", orderid);
                map.put("orderaction", orderaction);
                map.put("usermessage", reason);

                Map<String, Object> hashmap = null;
                try {
                    // Same call as the list request except for the second argument, and failures
                    // are mapped to an error map the same way.
                    hashmap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    hashmap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return hashmap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    setResult(RESULT_OK);
                    // finish() only schedules the close, so the lines below still run and can
                    // start the next screen from this one.
                    finish();
                    // Only the "101" confirmation continues to OrderJudgeActivity, passing
                    // actionType "31", the order id and a title meaning "evaluate retouching".
                    if (orderaction.equals("101")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actionType", "31");
                        bundle.putString("orderId", orderid);
                        bundle.putString("title", "评价精修");
                        UIHelper.startActivity(PhotoCompletedActivity.this, OrderJudgeActivity.class, "fromdetail", bundle);
                    }
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }
}
