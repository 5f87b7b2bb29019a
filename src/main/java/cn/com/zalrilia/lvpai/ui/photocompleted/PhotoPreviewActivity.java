/*
 * Shows a paged grid of photos for an order or album fetched from the app server and lets the user
 * accept or reject them. onCreate reads the order and album ids from the intent, then initData
 * loads page 1; pull-down reloads page 1 and pull-up asks for the next page, with the shared page
 * field changed only after a successful reply. Tapping a cell hands every loaded photo URL and
 * "#id" label to PhotoPreviewDetailActivity. When the intent status is "97" the accept and reject
 * buttons appear; each opens a dialog, then doOrderAction posts the chosen action and closes with
 * RESULT_OK. Both requests run as AsyncTasks kept in the one task field.
 */
package cn.com.zalrilia.lvpai.ui.photocompleted;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotoPreviewAdatper;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderJudgeActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    
    private MyTextView tvTitle;
    private PullToRefreshGridView gridView;
    /**
     * Holds whichever request was started last, so onDestroy can cancel only that one.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Last page number loaded successfully; reset to 1 whenever the list is replaced.
     */
    int page;
    private PhotoPreviewAdatper adapter;
    private LinearLayout  ll_btn;
    /**
     * Page size sent with each list request.
     */
    private final int SIZE = 20;
    /**
     * Sent as orderDetailID when listing and as id when updating the order.
     */
    private String orderid;
    /**
     * Sent as orderFactoryGoodsID when listing, only if not empty.
     */
    private String photoalbumid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview);
        ActivityManager.getInstance().addActivity(this);
        initView();
        orderid = getIntent().getStringExtra("orderid");
        photoalbumid = getIntent().getStringExtra("photoalbumid");
        String title = getIntent().getStringExtra("title");
        String status = getIntent().getStringExtra("status");
        // initView hid the button row, so it must run first; the row is shown only for status
        // "97".
        if(!StringUtils.isEmpty(status) && status.equals("97")){
            ll_btn.setVisibility(View.VISIBLE);
        }
        // Falls back to a fixed heading when the intent has no title.
        if(StringUtils.isEmpty(title)){
            title = "底片列表";
        }
        tvTitle.setText(title);
        initData(false);
    }

    private void initView() {
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tvTitle = (MyTextView) findViewById(R.id.title);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        ll_btn.setVisibility(View.GONE);
        Button btnsure = (Button) findViewById(R.id.sure);
        Button btncannel = (Button) findViewById(R.id.cannel);
        btnsure.setOnClickListener(this);
        btncannel.setOnClickListener(this);
        gridView = (PullToRefreshGridView) findViewById(R.id.photo_gridView);
        adapter = new PhotoPreviewAdatper(this);
        gridView.setAdapter(adapter);
        // BOTH enables pulling from the top to refresh and from the bottom to load more.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A shown header means the pull came from the top, so the list is replaced with
                // page 1; otherwise the footer was pulled and the next page is appended.
                if (refreshView.isHeaderShown()) {
                    initData(false);
                } else {
                    initData(true);
                }
            }

        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Current time text for the last-updated label, rebuilt on every scroll callback.
                String str = DateUtils.formatDateTime(PhotoPreviewActivity.this,
                        System.currentTimeMillis(),
                        131584);

                // At the top the labels describe refreshing, anywhere else they describe loading
                // more; they are rewritten on each scroll event so the right set shows when a pull
                // starts.
                if (firstVisibleItem == 0) {

                    gridView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.releasetorefersh));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime) + str);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime) + str);

                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoPreviewActivity.this, PhotoPreviewDetailActivity.class);
                List<Map<String, Object>> list = adapter.getData();
                // Arrays cover all loaded items, not just the tapped one, so the detail pager can
                // swipe through everything and position indexes straight into them. The "" +
                // prefix turns a missing value into the text "null".
                String[] url = new String[list.size()];
                String[] title = new String[list.size()];
                for(int i=0;i<url.length;i++){
                    url[i]=""+list.get(i).get("photo");
                    title[i]="#"+list.get(i).get("id");
                }
                intent.putExtra(PhotoPreviewDetailActivity.EXTRA_IMAGE_URLS, url);
                intent.putExtra(PhotoPreviewDetailActivity.EXTRA_IMAGE_TITLES, title);
                intent.putExtra("title", title);
                intent.putExtra(PhotoPreviewDetailActivity.EXTRA_IMAGE_INDEX, position);
                startActivity(intent);
            }
        });
    }
    
    /**
     * more=false requests page 1; more=true requests page+1. After pages 1 and 2 page is 2, so a
     * pull-up asks for 3; if that fails page stays 2 and the next pull-up asks for 3 again.
     */
    private void initData(final boolean more) {
        final int p=more?page+1:1;
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... lid) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r","photoRetouching/list");
                map.put("page", p);
                map.put("size", SIZE);
                // Filters are added only when present, so a missing id is left out of the request
                // rather than sent empty.
                if (!StringUtils.isEmpty(photoalbumid)) {
                    map.put("orderFactoryGoodsID", photoalbumid);
                }
                if (!StringUtils.isEmpty(orderid)) {
                    map.put("orderDetailID", orderid);
                }
                Map<String, Object> result=null;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                }catch (Exception e) {
                    // An exception is turned into a result map built from its message instead of
                    // escaping the background thread.
                    result=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Success only when errorCode reads as "0"; the "" + lets a number or a string
                // match, and a missing code becomes "null" and falls into the toast branch.
                if ("0".equals(""+result.get("errorCode")) ) {
                    List<Map<String, Object>> list=(List<Map<String, Object>>) result.get("results");
                    // page is set only here, after success, so a failed load never moves it.
                    if(more){
                        adapter.addData(list);
                        page=p;
                    }else{
                        adapter.setData(list);
                        page=1;
                    }
                } else {
                    Toast.makeText(PhotoPreviewActivity.this,
                            "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
                // Runs on success and failure alike so the pull indicator always stops.
                gridView.onRefreshComplete();
            }

        };
        task.execute("");
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // cancel(true) may interrupt the running background request; an earlier task replaced
            // in the field is not cancelled.
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Accept dialog reuses the reason layout with the input hidden and the fixed text shown;
        // confirming sends action "101" with no reason.
        if(v.getId()==R.id.sure){
            final View cnlView = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
            final EditText cnlcontent = (EditText) cnlView.findViewById(R.id.content);
            cnlcontent.setTypeface(MyApplication.getInstanceTypeface());
            cnlcontent.setVisibility(View.GONE);
            MyTextView tvfanh = (MyTextView) cnlView.findViewById(R.id.context);
            tvfanh.setVisibility(View.VISIBLE);
            final MaterialDialog materialDialog = UIHelper.showMaterialDialog(
                    PhotoPreviewActivity.this, "温馨提示", cnlView);
            materialDialog
                    .setPositiveButton(new View.OnClickListener() {
                        public void onClick(View v) {
                            materialDialog.dismiss();
                            doOrderAction("101", null);
                        }
                    })
                    .setNegativeButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            materialDialog.dismiss();
                        }
                    }).show();
        }else if(v.getId()==R.id.cannel){
            // Reject dialog requires a reason: empty text shows a toast and keeps the dialog open,
            // otherwise it closes and sends action "93" with the text.
            final View mview = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
            final EditText content = (EditText) mview.findViewById(R.id.content);
            content.setTypeface(MyApplication.getInstanceTypeface());
            final MaterialDialog materialDialog = UIHelper
                    .showMaterialDialog(PhotoPreviewActivity.this, "请输入您不满意的理由", mview);

            materialDialog
                    .setPositiveButton(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (("" + content.getText()).length() == 0) {
                                showToast("请输入您不满意的理由");
                            } else {
                                materialDialog.dismiss();
                                doOrderAction("93", "" + content.getText());
                            }
                        }

                    })
                    .setNegativeButton(new View.OnClickListener() {
                        public void onClick(View v) {
                            materialDialog.dismiss();
                        }
                    }).show();
        }
        
    }

    /**
     * Posts orderdetail/update for orderid with the given action and optional user message,
     * replacing the task field so onDestroy cancels this request.
     */
    private void doOrderAction(final String orderaction, final String reason) {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... lid) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "orderdetail/update");
                map.put("id", orderid);
                map.put("orderaction", orderaction);
                map.put("usermessage", reason);
                Map<String, Object> result=null;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                }catch (Exception e) {
                    result=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // On success the result is set and the screen closes; finish() does not end this
                // method, so for action "101" the rating screen is still started with actionType
                // "31" and this order id.
                if ("0".equals("" + result.get("errorCode"))) {
                    setResult(RESULT_OK);
                    finish();
                    if (orderaction.equals("101")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actionType", "31");
                        bundle.putString("orderId", orderid);
                        bundle.putString("title", "评价精修");
                        UIHelper.startActivity(PhotoPreviewActivity.this, OrderJudgeActivity.class, "fromdetail", bundle);
                    }
                } else {
                   // On failure the screen stays open so the user can try again.
                   showToast("" + result.get("errorStr"));
                }
            }

        };
        task.execute("");
    }   

}
