/*
 * Shows a paged grid of photos for one photo album, fetched from the app server twenty at a time.
 * onCreate reads the order id, album id and title from the launching intent, builds the views,
 * then loads page 1. Pulling down from the top reloads page 1 and replaces the adapter data, while
 * pulling up from the bottom requests page + 1 and appends to it. The page counter changes only
 * after a successful response. Tapping a cell hands every loaded photo URL and id to the detail
 * viewer, opened at the tapped position.
 */
package cn.com.zalrilia.lvpai.photocompleted;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends BaseActivity {
    /**
     * Last page loaded successfully: reset to 1 by a refresh and advanced only in onPostExecute,
     * so a failed load-more asks for the same page again next time.
     */
    int page;
    /**
     * Sent as the "size" request parameter for every page.
     */
    private final int SIZE=20;
    private PullToRefreshGridView gridView;
    private PhotoPreviewAdatper adapter;
    private String orderid;
    private String photoalbumid;
    private String title;
    private MyProgressDialog dg;
    private MyTextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview);
        MyApplication.getInstance().addActivity(this);
        dg=new MyProgressDialog(this);
        orderid=getIntent().getStringExtra("orderid");
        photoalbumid=getIntent().getStringExtra("photoalbumid");
        title=getIntent().getStringExtra("title");
        initView();
        initData(false);
    }
    private void initView(){
        tvTitle=(MyTextView)findViewById(R.id.title);
        tvTitle.setText(title);
        gridView=(PullToRefreshGridView)findViewById(R.id.photo_gridView);
        adapter=new PhotoPreviewAdatper(this);
        gridView.setAdapter(adapter);
        // BOTH enables the header pull (refresh) and the footer pull (load more); onRefresh tells
        // them apart with isHeaderShown.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                if(refreshView.isHeaderShown()){
                    initData(false);
                }else{
                    initData(true);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Built from the current time on every scroll event, so the time shown in the
                // last-updated label is the moment the grid last scrolled.
                String label = DateUtils.formatDateTime(PhotoPreviewActivity.this,
                        System.currentTimeMillis(), 131584);
                // With the first item visible the next pull will come from the header, so refresh
                // wording is used; otherwise load-more wording is used.
                if (firstVisibleItem == 0) {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy()
                            .setReleaseLabel(
                                    getResources().getString(
                                            R.string.releasetorefersh));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime)
                                    + label);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(
                            getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy()
                            .setReleaseLabel(
                                    getResources().getString(
                                            R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime)
                                    + label);
                }

            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(PhotoPreviewActivity.this,PhotoPreviewDetailActivity.class);
                // Arrays are built from every loaded item, not just the tapped one, and position
                // indexes into them so the viewer opens on the tapped photo; titles look like
                // "#57" for id 57, and a missing value becomes the text "null".
                List<Map<String, Object>> data = adapter.getData();
                String[] urls=new String[data.size()];
                String[] titles=new String[data.size()];
                for(int i=0;i<urls.length;i++){
                    urls[i]=data.get(i).get("photo")+"";
                    titles[i]="#"+data.get(i).get("id")+"";
                }
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_titles",titles);
                intent.putExtra("title",titles);
                intent.putExtra("image_index",position);
                PhotoPreviewActivity.this.startActivity(intent);
            }
        });
    }
    private void initData(final boolean more){
        // Page to request: with page 3, a load-more asks for 4 and a refresh asks for 1.
        final int p=more?page+1:1;
        // Each call replaces the field, so onDestroy can cancel only the most recent task.
        task=new AsyncTask<String, String, Map<String,Object>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {

                Map<String,Object> map=new HashMap<String,Object>();
                map.put("r", "photopreview/list");
                map.put("page",p);
                map.put("size", SIZE);
                map.put("orderdetailid", orderid);
                map.put("photoalbumid", photoalbumid);
                try {
                    map=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map,null);
                } catch (Exception e) {
                    // The exception message is passed to ErrorToastUtils.errorString2map, and its
                    // result is returned in place of a server response.
                    map=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                // Appending "" compares errorCode as text, so numeric 0 and string "0" both pass;
                // a missing key becomes "null" and falls through to the toast.
                if("0".equals(result.get("errorCode")+"")){
                    List<Map<String,Object>> list=(List<Map<String,Object>>)result.get("results");
                    if(more){
                        adapter.addData(list);
                        // The counter moves only here, after the data is actually appended.
                        page=p;
                    }else{
                        adapter.setData(list);
                        page=1;
                    }
                }else{
                    Toast.makeText(PhotoPreviewActivity.this, result.get("errorStr")+"", Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches so the pull indicator stops whether the load worked or
                // failed.
                gridView.onRefreshComplete();
            }
        };
        task.execute("");
    }
    private AsyncTask<String, String, Map<String,Object>> task;
    public void onBack(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so the grid and dialog are not touched
        // after the activity is gone.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
