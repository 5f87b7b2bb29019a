/*
 * Lets the user pick negatives for retouching from all photos of one order detail, shown in a
 * pull-to-refresh grid. The order detail id comes from the "id" intent extra. The optional
 * "status" extra decides what the next button does. initData loads the photos in one request and
 * stores the picked and allowed counts in countEpic and countEpicMax. It also shows those counts
 * in the title. The next button then either submits through onCommit or, once the quota is
 * reached, opens PhotoListActivity for the same order. Leaving through the title-bar back button
 * or the back key reports RESULT_OK to the caller.
 */
package cn.com.zalrilia.lvpai.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotoNegativeAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoNegativeActivity extends BaseActivity implements View.OnClickListener{


    private PullToRefreshGridView gridView;
    private PhotoNegativeAdapter adapter;
    private ImageButton btnBack;
    private Button btnNext;

    /**
     * Holds the load or commit task started last; initData and onCommit each overwrite it with a
     * fresh task, since an AsyncTask runs only once.
     */
    private AsyncTask<String, String, Map<String, Object>> task;

    private String orderid;
    /**
     * Stays null when the extra is absent. The value "82" makes the next button commit instead of
     * moving on to the album list.
     */
    private String status;

    public TextView title;
    /**
     * Overwritten from extraInfo on each successful load. Both start at 0, so before the first
     * load completes, the quota check in onClick finds no shortfall (0 < 0 is false).
     */
    public int countEpic = 0, countEpicMax = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_negative_activity);
        ActivityManager.getInstance().addActivity(this);

        // Read from the "id" extra here but forwarded to PhotoListActivity under "orderid".
        orderid = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");
        initView();
        initData();
    }

    private void initView(){

        btnBack = (ImageButton)findViewById(R.id.ivbtn_back);
        btnBack.setOnClickListener(this);

        title = (TextView)findViewById(R.id.title);

        btnNext = (Button)findViewById(R.id.next);
        btnNext.setOnClickListener(this);

        // Because of &&, equals is only reached when the status is non-empty. With "82" the button
        // text changes to 完成 and onClick commits directly.
        if(!StringUtils.isEmpty(status)&&status.equals("82")){
            btnNext.setText("完成");
        }


        gridView = (PullToRefreshGridView)findViewById(R.id.gridview);
        adapter = new PhotoNegativeAdapter(this);
        gridView.setAdapter(adapter);
        // Any pull, from either end of the grid, reloads the whole list.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                //刷新时
                initData();
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //刷新时
                String label = DateUtils.formatDateTime(PhotoNegativeActivity.this, System.currentTimeMillis(),
                        131584);
                // The indicator texts follow scroll position: at the top they describe refreshing,
                // further down loading, each with the current time from DateUtils appended.
                if(firstVisibleItem==0){
                    //下拉刷新
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    // 显示最后更新的时间
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime)
                            + label);
                }else{
                    //上拉刷新
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    // 显示最后更新的时间
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime)
                            + label);
                }
            }
        });


    }

    /**
     * Loads the photos of this order detail and refreshes the title counts; runs on create and on
     * every pull.
     */
    private void initData(){
        task = new AsyncTask<String, String, Map<String, Object>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... urls) {
                Map<String, Object> result = null;
                Map<String, Object> para = new HashMap<String, Object>();
                para.put("r",  "photo/list");
                para.put("orderdetailid", orderid);
                para.put("photoalbumid", 0);
                // Page 1 with a size of 9999 asks for the list as a single page; no later page is
                // ever requested.
                para.put("page", 1);
                para.put("size", 9999);
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, para,null);
                } catch (Exception e) {
                    // Failures become an error map, so onPostExecute handles them through the
                    // errorStr branch instead of an exception.
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // "" + turns errorCode into text, so both 0 and "0" mean success; a missing code
                // reads as "null" and is treated as an error.
                if("0".equals(""+result.get("errorCode"))){
                    Map<String, Object> extraInfo = (Map)result.get("extraInfo");
                    // These casts need extraInfo to hold both counts as Integer objects. With
                    // countEpic 3 and countEpicMax 10, the title ends in (3/10).
                    countEpic = (Integer)extraInfo.get("countEpic");
                    countEpicMax = (Integer)extraInfo.get("countEpicMax");

                    title.setText("挑选精修底片("+countEpic+"/"+countEpicMax+")");

                    List<Map<String, Object>> photos = (List)result.get("results");
                    adapter.setData(photos);
                }else{
                    showToast(""+result.get("errorStr"));
                }

                // Runs after both branches so the pull indicator stops after a failed load too.
                gridView.onRefreshComplete();
            }
        };
        task.execute("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivbtn_back:
                // The title-bar back button reports RESULT_OK, matching the back-key handling in
                // onKeyDown.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.next:
                // Three cases: status "82" commits; any other non-empty status does nothing; no
                // status checks the quota first.
                if(!StringUtils.isEmpty(status)){

                    if(status.equals("82")){
                        onCommit();
                    }

                }else {
                    // With 3 of 10 picked, the toast says 7 more may be chosen. Once countEpic is
                    // at least countEpicMax, the album list opens for this order.
                    if(countEpic<countEpicMax){
                        showToast("您还可以挑选"+(countEpicMax-countEpic)+"张底片！");
                    }else{
                        Intent it = new Intent(PhotoNegativeActivity.this,PhotoListActivity.class);
                        it.putExtra("orderid", orderid);
                        startActivity(it);
                    }
                }

                break;
        }
    }

    /**
     * Sends the same order update as PhotoListActivity.onCommit, with action "91" for this order
     * detail. On success it finishes with RESULT_OK; otherwise it shows errorStr and stays open.
     */
    public void onCommit(){
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result = null;
                Map<String, Object> para = new HashMap<String, Object>();
                para.put("r", "orderdetail/update");
                para.put("id", orderid);
                para.put("orderaction", "91");
                try {
                    // Passes 0 as the second argument, as the commit in PhotoListActivity does,
                    // while the photo list request passes 1.
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,0,para,null);
                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                //提交成功
                if ("0".equals("" + result.get("errorCode"))) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast("" + result.get("errorStr"));
                }

            }
        };
        task.execute("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Sets RESULT_OK and finishes on the back key, then still passes the event to the
        // superclass for its default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            setResult(Activity.RESULT_OK);
            //close activity
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
