/*
 * Shows the user's current trip as four steps (base, photographer team, shooting date, series) and
 * lets the user change each step or, at the last step, go on to buy. onCreate sets up the header
 * and views and loads the photographer list once; onResume calls initData, which reloads the trip
 * on every return to this screen. initData fills the shared trip fields (id, photobaseID,
 * photographerID, itemID, selectedDate, photobaseDailyCountID), which onClick and the buy actions
 * later read and pass on to other screens. Each row click first checks the saved login, and a
 * logged-out user is sent to LoginActivity instead.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteListActivity;
import cn.com.zalrilia.lvpai.ui.team.TeamDetailActivity;
import cn.com.zalrilia.lvpai.ui.team.TeamListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc :排期安排
 */

public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden container that both network tasks make visible once their response arrives.
     */
    private LinearLayout ll_content;
    private RelativeLayout rl_sel_base;
    private RelativeLayout rl_sel_photographer;
    private RelativeLayout rl_sel_schedule;
    private RelativeLayout rl_sel_set;
    private TextView tv_base;
    private TextView tv_photographer;
    private TextView tv_date;
    private TextView tvSet;
    private ImageView mImageViewBase;
    private ImageView mImageViewPhotographer;
    private ImageView mImageViewDate;
    private ImageView mImageViewSet;
    private LinearLayout ll_img;
    private LinearLayout images;
    private ImageView mImageView;
    private String title = "";

    /**
     * Trip progress from the server; only the value 4 changes behaviour here, adding the buy
     * button and the confirmation dialog.
     */
    private int tripStep;
    /**
     * These ids are built with ""+value, so a key missing from the response becomes the
     * four-letter string "null", not a Java null.
     */
    private String photobaseID;
    private String photographerID;
    private String itemID;
    private String id;
    private String photobaseDailyCountID;//影棚档期ID
    private String selectedDate;//选择的拍摄日期

    /**
     * Photographer list from initTeamData. Its size picks between one large image and a row of
     * small ones, and the large image's click handler reads entry 0 from it.
     */
    List<Map<String, Object>> mDatas = new ArrayList<>();

    private String adType;
    private String adValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        ActivityManager.getInstance().addActivity(this);
        // The title extra is checked after reading; when StringUtils.isEmpty reports it empty, the
        // screen falls back to the string resource.
        title = getIntent().getStringExtra("title");
        adType = getIntent().getStringExtra("adType");
        adValue = getIntent().getStringExtra("adValue");
        if (StringUtils.isEmpty(title)){
            title = getResources().getString(R.string.tv_title_schedule);
        }
        initHeader(this, title);
        initView();
        // The team list is loaded only here, while trip details are loaded in onResume, which
        // Android always runs after onCreate, so both requests start on first display.
        initTeamData();
    }

    private void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        rl_sel_base = (RelativeLayout) findViewById(R.id.rl_sel_base);
        rl_sel_photographer = (RelativeLayout) findViewById(R.id.rl_sel_photographer);
        rl_sel_schedule = (RelativeLayout) findViewById(R.id.rl_sel_schedule);
        rl_sel_set = (RelativeLayout) findViewById(R.id.rl_sel_set);

        mImageViewBase = (ImageView) findViewById(R.id.mImageViewBase);
        mImageViewPhotographer = (ImageView) findViewById(R.id.mImageViewPhotographer);
        mImageViewDate = (ImageView) findViewById(R.id.mImageViewDate);
        mImageViewSet = (ImageView) findViewById(R.id.mImageViewSet);

        tv_base = (TextView) findViewById(R.id.tv_base);
        tv_photographer = (TextView) findViewById(R.id.tv_photographer);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tvSet = (TextView) findViewById(R.id.tvSet);

        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        images = (LinearLayout) findViewById(R.id.images);
        mImageView = (ImageView) findViewById(R.id.mImageView);
        // Stays hidden until initTeamData finds exactly one photographer.
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for a single-photographer list; with two or more, each small image
                // gets its own click handler instead.
                if (mDatas != null && mDatas.size() == 1) {
                    UIHelper.startActivity(ScheduleActivity.this, TeamDetailActivity.class, mDatas.get(0).get("id") + "");
                }
            }
        });

        rl_sel_base.setOnClickListener(this);
        rl_sel_photographer.setOnClickListener(this);
        rl_sel_schedule.setOnClickListener(this);
        rl_sel_set.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Login is checked on every click, not once, so a user who logs in from LoginActivity can
        // use the rows on return.
        UserInfoResult result = UserInfoUtils.getLoginInfo(this);
        if (result != null && !StringUtils.isEmpty(result.getUserid())) {//登录
            Bundle bundle = new Bundle();
            // Every selection screen receives the trip id; "mid" carries that step's current value
            // from the last initData.
            bundle.putString("id",id );
            switch (view.getId()) {
                case R.id.rl_sel_base://选择基地
                    bundle.putString("mid",photobaseID);
                    UIHelper.startActivity(ScheduleActivity.this, BaseSiteListActivity.class, "select", bundle);
                    break;
                case R.id.rl_sel_photographer://选择摄影团队
                    bundle.putString("mid",photographerID);
                    bundle.putString("photobaseID",photobaseID);
                    UIHelper.startActivity(ScheduleActivity.this, TeamListActivity.class, "select", bundle);

                    break;
                case R.id.rl_sel_schedule://选择排期
                    bundle.putString("photobaseID",photobaseID);
                    bundle.putString("photographerID",photographerID);
                    bundle.putString("selectedDate",selectedDate);
                    // The date screen is given the photographer row's displayed text under the key
                    // photoBaseTitle.
                    bundle.putString("photoBaseTitle",tv_photographer.getText().toString());
                    bundle.putString("itemID",itemID);

                    UIHelper.startActivity(ScheduleActivity.this, DateSelectActivity.class, "select", bundle);
                    break;
                case R.id.rl_sel_set://选择系列
                    bundle.putString("mid",itemID);
                    bundle.putString("photobaseid",photobaseID);
                    UIHelper.startActivity(ScheduleActivity.this, SeriesListActivity.class, "select", bundle);
                    break;
            }
        }else {//未登录
            Intent intent  = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 从网络获取当前旅程信息
     */
    private void initData() {

        // doInBackground requests r=userTrip/info. An exception is turned into a map by
        // ErrorToastUtils, so onPostExecute still receives a map to read.
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... strings) {

                Map<String, Object> map = new HashMap<>();
                map.put("r", "userTrip/info");

                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);

                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // The whole update sits in a try block, so a failed cast or a missing "results"
                // map only prints a stack trace. The progress indicator is dismissed first, so it
                // closes even when a later step throws.
                try {
                    dismissProgress();
                    ll_content.setVisibility(View.VISIBLE);
                    // The code is compared as text, so both a numeric 0 and the string "0" match:
                    // ""+0 gives "0".
                    if ("0".equals(""+result.get("errorCode"))) {
                        Map<String, Object> results = (Map<String, Object>) result.get("results");
                        id = ""+results.get("id");
                        tripStep = StringUtils.toInt(results.get("tripStep"));
                        photobaseID = ""+results.get("photobaseID");
                        photographerID =""+results.get("photographerID");
                        itemID =""+ results.get("itemID");
                        selectedDate = ""+results.get("photoDate");
                        photobaseDailyCountID =StringUtils.toString(results.get("photobaseDailyCountID"));
                        Map<String, Object> tripStepButton = (Map<String, Object>) results.get("tripStepButton");
                        // Each of the four step entries is optional; a missing entry leaves that
                        // row's text, image and enabled state as they were.
                        if (tripStepButton != null){
                            Map<String,Object> photobase = (Map<String, Object>) tripStepButton.get("photobaseIDInfo");
                            Map<String,Object> photographer = (Map<String, Object>) tripStepButton.get("photographerIDInfo");
                            Map<String,Object> photoDate = (Map<String, Object>) tripStepButton.get("photoDateInfo");
                            Map<String,Object> item = (Map<String, Object>) tripStepButton.get("itemIDInfo");
                            if (photobase != null){
                                tv_base.setText(""+photobase.get("name"));
                                int selected = StringUtils.toInt(photobase.get("selected"));
                                // A "selected" value of 1 enables the row and any other value
                                // disables it. A disabled view does not deliver onClick, so the
                                // user cannot change that step.
                                if (selected==1){
                                    rl_sel_base.setEnabled(true);
                                }else {
                                    rl_sel_base.setEnabled(false);
                                }
                                UIHelper.setImageView(""+photobase.get("image"),mImageViewBase,R.drawable.default_img);
                            }
                            if (photographer != null){
                                tv_photographer.setText(StringUtils.toString(photographer.get("name")));
                                int selected = StringUtils.toInt(photographer.get("selected"));
                                if (selected==1){
                                    rl_sel_photographer.setEnabled(true);
                                }else {
                                    rl_sel_photographer.setEnabled(false);
                                }
                                UIHelper.setImageView(""+photographer.get("image"),mImageViewPhotographer,R.drawable.default_img);
                            }
                            if (photoDate != null){
                                tv_date.setText(StringUtils.toString(photoDate.get("name")));
                                int selected = StringUtils.toInt(photoDate.get("selected"));
                                if (selected==1){
                                    rl_sel_schedule.setEnabled(true);
                                }else {
                                    rl_sel_schedule.setEnabled(false);
                                }
                                UIHelper.setImageView(""+photoDate.get("image"),mImageViewDate,R.drawable.default_img);
                            }
                            if (item != null){
                                tvSet.setText(""+item.get("name"));
                                int selected = StringUtils.toInt(item.get("selected"));
                                if (selected==1){
                                    rl_sel_set.setEnabled(true);
                                }else {
                                    rl_sel_set.setEnabled(false);
                                }
                                UIHelper.setImageView(""+item.get("image"),mImageViewSet,R.drawable.default_img);
                            }
                        }

                        // Each resume that finds step 4 replaces the header with a buy button and
                        // shows the tips dialog again. Both open SeriesDetailActivityNew with the
                        // same values: itemID is sent as "id" and the trip id as "userTripID".
                        if (tripStep==4) {//下一步：弹出提示框，确认后跳转系列详情下单页
                            initHeader(ScheduleActivity.this,title, R.string.btn_buynow, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("selectedDate",selectedDate);
                                    bundle.putString("id",itemID);
                                    bundle.putString("userTripID",id);
                                    bundle.putString("photobaseDailyCountID",photobaseDailyCountID);//影棚档期ID
                                    UIHelper.startActivity(ScheduleActivity.this, SeriesDetailActivityNew.class, bundle);

                                }
                            });
                                final   MaterialDialog materialDialog = UIHelper.getMaterialDialog(ScheduleActivity.this, "", ""+results.get("doneTips"));
                            // The dialog is set not to cancel, leaving the positive button as the
                            // way to close it, and that button also opens the order screen.
                            materialDialog.setCanceledAble(false);
                            materialDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    materialDialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("selectedDate",selectedDate);
                                    bundle.putString("id",itemID);
                                    bundle.putString("userTripID",id);
                                    bundle.putString("photobaseDailyCountID",photobaseDailyCountID);//影棚档期ID
                                    UIHelper.startActivity(ScheduleActivity.this, SeriesDetailActivityNew.class, bundle);
                                }
                            }).show();
                        }
                    }else {
                        // On a non-zero code, the server's errorStr is shown and the fields keep
                        // their previous values.
                        ToastUtil.show(ScheduleActivity.this, ""+result.get("errorStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute("");
    }

    /**
     * 从网络获取当前旅程的摄影师列表
     */
    private void initTeamData() {

        // Requests r=photographer/list with pageType=trip. Errors are turned into a map in the
        // same way as in initData.
        AsyncTask<String, String, Map<String, Object>> taskTeam = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... strings) {

                Map<String, Object> map = new HashMap<>();
                map.put("r", "photographer/list");
                map.put("pageType", "trip");

                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);

                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);

                ll_content.setVisibility(View.VISIBLE);
                // The strip is cleared before parsing, so a failed or empty response leaves no
                // images in it.
                images.removeAllViews();
                if ("0".equals(""+result.get("errorCode"))){
                    List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("results");
                    // A null or empty list leaves mDatas and the single image unchanged.
                    if (datas != null && datas.size() > 0){
                        mDatas.clear();
                        mDatas.addAll(datas);


                        int screeWidth = getResources().getDisplayMetrics().widthPixels;
                        float v = getResources().getDisplayMetrics().density;
                        // Converts 8 dp to pixels. Three square images fill the screen width less
                        // four margins: on 1080 px at density 3, margin = 24, w = 1080 − 96 = 984,
                        // and imageWidth = 328.
                        int margin = (int) (8 * v);
                        int w =  screeWidth-margin*4;
                        int imageWidth = (w/3);
                        int imageHeight = imageWidth;
                        int size = mDatas.size();
                        // Size is at least 1 here. One photographer gets the large image; two or
                        // more get the row of small ones.
                        if (size == 1){
                            ll_img.setVisibility(View.GONE);
                            mImageView.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(StringUtils.getImgUrl(mDatas.get(0).get("avatar")),mImageView);
                        }else {
                            ll_img.setVisibility(View.VISIBLE);
                            mImageView.setVisibility(View.GONE);
                            // Room for size images and size+1 margins. For 5 photographers in the
                            // example above, that is 5×328 + 6×24 = 1784 px, wider than the
                            // screen.
                            int linW = (size) * imageWidth + (size + 1) * margin;
                            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(linW,imageHeight);
                            final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imageWidth,imageHeight);
                            // Each image gets only a left margin, so images sit one margin apart.
                            imgParams.setMargins(margin,0,0,0);
                            images.setLayoutParams(params);
                            for (int i =0;i<mDatas.size();i++){
                                View view = getLayoutInflater().inflate(R.layout.image_item_layout, null);
                                ImageView image = (ImageView)view.findViewById(R.id.image);
                                image.setTag(i+"");
                                ImageLoader.getInstance().displayImage(StringUtils.getImgUrl(mDatas.get(i).get("avatar")),image);
                                // The id is copied into a final local on each pass, so each
                                // listener opens its own photographer rather than the last one.
                                final String pid =""+mDatas.get(i).get("id");
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIHelper.startActivity(ScheduleActivity.this, TeamDetailActivity.class, pid);
                                    }
                                });
                                image.setLayoutParams(imgParams);
                                images.addView(view);
                            }
                        }
                    }
                }else {
                    ToastUtil.show(ScheduleActivity.this, ""+result.get("errorStr"));
                }

            }
        };
        taskTeam.execute("");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here brings back changes made on the selection screens; each resume shows the
        // progress indicator and may show the step-4 dialog again.
        initData();
    }
}
