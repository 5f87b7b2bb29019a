/*
 * Shows a destination city's detail screen: it requests "city/info" for a city id taken from the
 * launching intent, then fills the header, the praise count, a hot-activity list, a "they say"
 * list and a two-column grid of entry buttons. initView binds every view field and builds the
 * adapter over mDatas, and addEvent and loadData rely on those fields being set first. The last
 * successful response stays in the map field, which grid clicks read later to choose where a
 * button leads. The praise and collect buttons go through doAction, which posts
 * "userActionType/change" and updates button selection and the local praise counter. Users who are
 * not logged in are sent to LoginActivity for a result instead.
 */
package cn.com.zalrilia.lvpai.ui.destination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CityInfoMenuAdapter;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoListActivity;
import cn.com.zalrilia.lvpai.ui.main.LovePathActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoDetailActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoListActivity;
import cn.com.zalrilia.lvpai.ui.team.TeamListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.MScrollView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationDetailActivity extends AppBaseActivity {


    /**
     * Pull-to-refresh container: a pull reloads through loadData(false), so no progress dialog
     * shows, and each successful load scrolls its inner view back to the top.
     */
    private MPullScrollView mPullScrollView;


    private LinearLayout ll_hot_do;
    private LinearLayout ll_say_do;

    private LinearLayout ll_hot_item;

    private LinearLayout ll_theysay_item;


    /**
     * City id sent as "id" to city/info and as targetID in doAction, and passed to child screens
     * under "cityID" or "cityId".
     */
    private String id;
    private String adType;
    private Context context;

    /**
     * Request code used when LoginActivity is started from the praise or collect button.
     */
    private static final int LOGINRESULT = 1;

    private ImageButton btn_gone;
    private ImageButton btn_fav;

    /**
     * Results object of the last successful city/info response, null before the first success;
     * grid target type 2 reads photobaseCount and photobaseInfo from it.
     */
    private Map<String, Object> map;

    /**
     * Taken from the response; 1 makes customer-photo buttons (target types 4 and 6) open
     * CustomerPhotoListActivity, and any other value opens CustomerPhotoActivity.
     */
    private int photoViewType;

    /**
     * Backing list shared by reference with the grid adapter, so loadData refills it in place with
     * clear and addAll rather than replacing it.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private CityInfoMenuAdapter adapter;
    private MGridView mGridview;


    private LinearLayout ll_they;
    private LinearLayout ll_series;

    private ImageView headPicture;
    private TextView tv_city;
    private TextView tv_country;
    private TextView tv_count;
    /**
     * Seeded from the server on each load, then changed by one locally on every praise toggle
     * without refetching.
     */
    private int praiseCount = 0;


    /**
     * Floating label that shows the praise status message with the anim_praise animation, then
     * hides again after 1000 ms.
     */
    private TextView tvanimation;
    private Animation animation;

    @Override
    public void initView() {
        setContentView(R.layout.activity_destination_detail);
        this.context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // An "adValue" extra, when present and non-empty, overrides this; e.g. extras id="12"
            // and adValue="34" load city 34.
            this.id = intent.getStringExtra("id");
            //广告跳转参数
            this.adType = getIntent().getStringExtra("adType");
            String adValue = getIntent().getStringExtra("adValue");
            if (!StringUtils.isEmpty(adValue)) {
                this.id = adValue;
            }
        }
        ll_series = (LinearLayout) findViewById(R.id.ll_series);
        ll_they = (LinearLayout) findViewById(R.id.ll_they);

        ImageButton back = (ImageButton) findViewById(R.id.ivbtn_back);
        back.setImageResource(R.mipmap.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullScrollView = (MPullScrollView) findViewById(R.id.mScrollView);
        // A pull reuses the same request as the first load, only without the progress dialog.
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MScrollView> refreshView) {
                loadData(false);
            }
        });


        animation = AnimationUtils.loadAnimation(this, R.anim.anim_praise);
        tvanimation = (TextView) findViewById(R.id.tvanimation);
        mGridview = (MGridView) findViewById(R.id.mGridview);
        // The adapter holds mDatas itself, so later changes need only notifyDataSetChanged.
        adapter = new CityInfoMenuAdapter(context, mDatas);
        mGridview.setAdapter(adapter);

        ll_hot_item = (LinearLayout) findViewById(R.id.ll_hot_item);
        ll_hot_do = (LinearLayout) findViewById(R.id.ll_hot_do);
        ll_say_do = (LinearLayout) findViewById(R.id.ll_say_do);
        ll_theysay_item = (LinearLayout) findViewById(R.id.ll_theysay_item);


        headPicture = (ImageView) findViewById(R.id.headPicture);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_count = (TextView) findViewById(R.id.tv_count);


        btn_gone = (ImageButton) findViewById(R.id.btn_gone);
        btn_fav = (ImageButton) findViewById(R.id.btn_fav);
    }


    @Override
    public void addEvent() {
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match mDatas indexes, including the filler cell appended when the
                // button count is odd.
                Map<String, ?> item = mDatas.get(position);
                if (item != null) {
                    // The filler stores "-99" as a string, and it becomes the int -99 here, so
                    // filler taps do nothing.
                    int targetType = StringUtils.toInt(item.get("targetType"));
                    // -99 marks the filler cell added to even out the grid
                    if (targetType != -99) {
                        // Every target gets title, targetValue and cityID; some cases add baseid
                        // or typeId below.
                        Bundle bundle = new Bundle();
                        String buttonName = StringUtils.toString(item.get("buttonName"));
                        bundle.putString("title", buttonName);
                        bundle.putString("targetValue", StringUtils.toString(item.get("targetValue")));
                        bundle.putString("cityID", DestinationDetailActivity.this.id);
                        switch (targetType) {
                            case 1://通用攻略
                                UIHelper.startActivity(context, WebViewActivity.class, "strategy", bundle);
                                break;
                            case 2:
                                // Exactly one photo base opens its detail page with its id as
                                // "baseid"; any other count opens the base list. If photobaseInfo
                                // is missing or empty, nothing opens.
                                int photobaseCount = StringUtils.toInt(map.get("photobaseCount"));
                                if (photobaseCount == 1) {
                                    Map<String, Object> photobaseInfo;
                                    if (map.containsKey("photobaseInfo")) {
                                        photobaseInfo = (Map<String, Object>) map.get("photobaseInfo");
                                        if (photobaseInfo != null && photobaseInfo.size() > 0) {
                                            bundle.putString("baseid", StringUtils.toString(photobaseInfo.get("id")));
                                            UIHelper.startActivity(context, BaseSiteInfoDetailActivity.class, "team", bundle);
                                        }
                                    }
                                } else {
                                    UIHelper.startActivity(context, BaseSiteInfoListActivity.class, "team", bundle);
                                }
                                break;
                            case 3:
                                UIHelper.startActivity(context, TeamListActivity.class, "team", bundle);
                                break;
                            case 4:
                                // typeId "1" in the bundle serves CustomerPhotoActivity; the list
                                // path passes the same value directly.
                                bundle.putString("typeId", "1");
                                if (photoViewType == 1) {
                                    openCustomerPhotoList("1", buttonName);
                                } else {
                                    UIHelper.startActivity(context, CustomerPhotoActivity.class, "team", bundle);
                                }

                                break;
                            case 5://系列
                                UIHelper.startActivity(context, SeriesListActivity.class, "fromdestination", bundle);
                                break;
                            case 6:
                                // Same branch as case 4 but with typeId "2".
                                bundle.putString("typeId", "2");
                                if (photoViewType == 1) {
                                    openCustomerPhotoList("2", buttonName);
                                } else {
                                    UIHelper.startActivity(context, CustomerPhotoActivity.class, "team", bundle);
                                }
                                break;
                        }
                    }
                }
            }
        });

        // All four views share mClickListener, which dispatches on the clicked view's id.
        ll_hot_do.setOnClickListener(mClickListener);
        ll_say_do.setOnClickListener(mClickListener);

        btn_gone.setOnClickListener(mClickListener);
        btn_fav.setOnClickListener(mClickListener);
    }

    /**
     * Starts the customer photo list with cityID, typeId and title extras through a plain Intent
     * rather than UIHelper.
     */
    private void openCustomerPhotoList(String typeId, String title) {
        Intent intent = new Intent(this, CustomerPhotoListActivity.class);
        intent.putExtra("cityID", id);
        intent.putExtra("typeId", typeId);
        intent.putExtra("title", title);
        startActivity(intent);
    }


    /**
     * 热门活动
     */
    private void initHotData(List<Map<String, Object>> itemList) {
        // Clears earlier rows first so a refresh never duplicates them; an empty or null list
        // hides the whole ll_series section.
        ll_hot_item.removeAllViews();

        if (itemList != null && itemList.size() > 0) {
            ll_series.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_hot, null);
                if (view != null) {
                    LinearLayout ll_hot = (LinearLayout) view.findViewById(R.id.ll_hot);
                    ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);
                    TextView tv_hot_title = (TextView) view.findViewById(R.id.tv_hot_title);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                    // Final so the row's click listener can read the item's id when tapped.
                    final Map<String, Object> item = itemList.get(i);
                    if (item != null) {
                        String imgUrl = StringUtils.getImgUrl(item.get("photos"));
                        // With no URL the layout's own image stays; otherwise the image loads with
                        // default_img as placeholder.
                        if (!StringUtils.isEmpty(imgUrl)) {
                            UIHelper.setImageView(imgUrl, mImageView, R.drawable.default_img);
                        }
                        tv_hot_title.setText(StringUtils.toString(item.get("itemName")));
                        tv_price.setText(StringUtils.toString(item.get("price")));
                        tv_desc.setText(StringUtils.toString(item.get("info")));

                        ll_hot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a row opens the series detail with the item's id as the
                                // extra.
                                UIHelper.startActivity(context, SeriesDetailActivityNew.class, StringUtils.toString(item.get("id")));
                            }
                        });
                    }
                    // The row is added even when its item is null, which leaves a blank row.
                    ll_hot_item.addView(view);
                }
            }
        } else {
            ll_series.setVisibility(View.GONE);
        }
    }


    /**
     * 他们说
     */
    private void initTheySayData(List<Map<String, Object>> itemList) {
        // Same pattern as initHotData for the "they say" block: old rows are removed, and a null
        // or empty list hides ll_they.
        ll_theysay_item.removeAllViews();

        if (itemList != null && itemList.size() > 0) {
            ll_they.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_customer_say, null);
                if (view != null) {
                    LinearLayout ll_say = (LinearLayout) view.findViewById(R.id.ll_say);
                    ImageView mPhoto = (ImageView) view.findViewById(R.id.mPhoto);
                    TextView tv_say_title = (TextView) view.findViewById(R.id.tv_say_title);
                    TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
                    TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                    TextView tv_watch = (TextView) view.findViewById(R.id.tv_watch);
                    TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
                    TextView tv_fav = (TextView) view.findViewById(R.id.tv_fav);
                    TextView tv_saydesc = (TextView) view.findViewById(R.id.tv_saydesc);
                    final Map<String, Object> item = itemList.get(i);
                    if (item != null) {
                        String imgUrl = StringUtils.getImgUrl(item.get("picture"));
                        if (!StringUtils.isEmpty(imgUrl)) {
                            UIHelper.setImageView(imgUrl, mPhoto, R.drawable.default_img);
                        }
                        tv_say_title.setText(StringUtils.toString(item.get("title")));
                        tv_author.setText("作者：" + StringUtils.toString(item.get("nickname")));
                        // createTime is formatted by CalendarUtils.getTime with the pattern
                        // "yyyy年MM月dd日".
                        tv_date.setText(CalendarUtils.getTime(StringUtils.toString(item.get("createTime")), "yyyy年MM月dd日"));
                        tv_watch.setText(StringUtils.toString(item.get("viewCount")));
                        tv_reply.setText(StringUtils.toString(item.get("shootContentCount")));
                        tv_fav.setText(StringUtils.toString(item.get("clickLoveCount")));
                        tv_saydesc.setText(StringUtils.toString(item.get("contentValue")));

                        ll_say.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap opens the photograph detail with the item's id.
                                UIHelper.startActivity(context, PhotographDetailActivity.class, StringUtils.toString(item.get("id")));
                            }
                        });
                    }
                    ll_theysay_item.addView(view);
                }
            }
        } else {
            ll_they.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The first load shows the progress dialog; pull refreshes pass false instead.
        loadData(true);
    }


    /**
     * Builds the city/info request; onSuccess fills the screen from "results", and
     * onRefreshCompleted ends both the progress dialog and the pull state.
     */
    private void loadData(boolean isShow) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("r", "city/info");
        paramMap.put("id", id);

        requestDataWithRefresh(paramMap, isShow, new OnRefreshRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> obj) {
                // Stored in the field so grid clicks can read photo-base data after the load.
                map = (Map<String, Object>) obj.get("results");

                if (map != null) {
                    photoViewType = StringUtils.toInt(map.get("photoViewType"));
                    // A value of 1 selects the praise button; any other value deselects it, so
                    // each reload resyncs both buttons with the server.
                    int isPraise = StringUtils.toInt(map.get("isPraise"));
                    if (isPraise == 1) {
                        btn_gone.setSelected(true);
                    } else {
                        btn_gone.setSelected(false);
                    }

                    int isCollect = StringUtils.toInt(map.get("isCollect"));
                    if (isCollect == 1) {
                        btn_fav.setSelected(true);
                    } else {
                        btn_fav.setSelected(false);
                    }

                    String headerImg = StringUtils.toString(map.get("headPicture"));
                    if (!StringUtils.isEmpty(headerImg)) {
                        UIHelper.setImageView(headerImg, headPicture, R.drawable.default_img);
                    }
                    Map<String, Object> countryIDInfo;
                    // The country name changes only when countryIDInfo is present and non-empty;
                    // otherwise tv_country keeps its earlier text.
                    if (map.containsKey("countryIDInfo")) {
                        countryIDInfo = (Map<String, Object>) map.get("countryIDInfo");
                        if (countryIDInfo != null && countryIDInfo.size() > 0) {
                            tv_country.setText(StringUtils.toString(countryIDInfo.get("countryName")));
                        }
                    }

                    tv_city.setText(StringUtils.toString(map.get("cityName")));

                    praiseCount = StringUtils.toInt(map.get("praiseCount"));
                    // E.g. praiseCount 12 shows "有12位旅友去过"; doAction rebuilds this same text after
                    // each toggle.
                    tv_count.setText("有" + praiseCount + "位旅友去过");

                    List<Map<String, Object>> itemList;
                    //热门活动列表
                    if (map.containsKey("itemList")) {
                        itemList = (List<Map<String, Object>>) map.get("itemList");

                        initHotData(itemList);
                    }
                    //他们说列表
                    if (map.containsKey("shootMessageList")) {
                        List<Map<String, Object>> shootMessageList = (List<Map<String, Object>>) map.get("shootMessageList");
                        initTheySayData(shootMessageList);
                    }

                    if (map.containsKey("buttonList")) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("buttonList");
                        if (list != null && list.size() > 0) {
                            // An odd count gets one blank filler cell to complete the last row,
                            // e.g. 5 buttons become 6 cells; the response's own list is extended
                            // here.
                            if (list.size() % 2 != 0) {
                                Map<String, Object> item = new HashMap<>();
                                item.put("buttonName", "");
                                item.put("title", "");
                                item.put("buttonImage", "");
                                item.put("targetType", "-99");
                                list.add(item);
                            }
                            // Replaced only when the new list is non-empty; an empty buttonList
                            // leaves the old grid in place.
                            mDatas.clear();
                            mDatas.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs after every success, even when results is null.
                mPullScrollView.getRefreshableView().smoothScrollTo(0, 0);
            }

            @Override
            public void onRefreshCompleted() {
                // Both the dialog and the pull indicator are cleared, so this serves the first
                // load and later pulls alike.
                dismissProgress();
                mPullScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 点赞、收藏及列表入口
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.ll_hot_do://热门活动往期
                    // The series list receives the id under "cityID", while LovePathActivity below
                    // receives it under "cityId".
                    bundle.putString("cityID", id);
                    UIHelper.startActivity(context, SeriesListActivity.class, bundle);
                    break;
                case R.id.ll_say_do://拍客的拍摄
                    bundle.putString("cityId", id);
                    UIHelper.startActivity(context, LovePathActivity.class, bundle);
                    break;
                case R.id.btn_gone://点赞
                    // Without login info the action is not sent; the user is sent to LoginActivity
                    // with request code LOGINRESULT.
                    if (UserInfoUtils.getLoginInfo(context) == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, LOGINRESULT);
                    } else {
                        // Action type "1" is praise and "2" is collect, and both pass targetType
                        // "2" with this city's id.
                        doAction("1", "2");
                    }
                    break;
                case R.id.btn_fav://收藏
                    if (UserInfoUtils.getLoginInfo(context) == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, LOGINRESULT);
                    } else {
                        doAction("2", "2");
                    }
                    break;
            }
        }
    };

    /**
     * Posts the toggle request; the server's results.status decides the new button state, and the
     * UI changes only after a successful response.
     */
    private void doAction(final String actionType, String targetType) {

        Map<String, Object> map = new HashMap<>();
        map.put("r", "userActionType/change");
        map.put("type", actionType);
        map.put("targetType", targetType);
        map.put("targetID", id);

        requestData(map, new OnRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> obj) {
                Map<String, Object> results = (Map<String, Object>) obj.get("results");
                if (results == null) {
                    return;
                }

                // Status 1 means the praise is now set, so the counter goes up; any other status
                // brings it down. E.g. 10 with status 1 shows 11, and a later status 0 returns it
                // to 10.
                if (actionType.equals("1")) {
                    int status = StringUtils.toInt(results.get("status"));
                    if (status == 1) {
                        praiseCount++;
                        tv_count.setText("有" + praiseCount + "位旅友去过");

                        btn_gone.setSelected(true);
                    } else {
                        praiseCount--;
                        tv_count.setText("有" + praiseCount + "位旅友去过");

                        btn_gone.setSelected(false);
                    }
                }
                if (actionType.equals("2")) {
                    int status = StringUtils.toInt(results.get("status"));
                    if (status == 1) {
                        btn_fav.setSelected(true);
                    } else {
                        btn_fav.setSelected(false);
                    }
                }

                // For collect, an empty statusLabel falls back to "收藏成功" whatever the status, and
                // the message appears as a toast.
                String msg = StringUtils.toString(results.get("statusLabel"));
                if (actionType.equals("2")) {
                    if (StringUtils.isEmpty(msg)) {
                        msg = "收藏成功";
                    }

                    ToastUtil.show(context, msg);
                } else {

                    // For praise the label floats over the screen instead; the Handler, bound to
                    // the calling thread's looper, hides it 1000 ms later.
                    tvanimation.setText(msg);
                    tvanimation.setVisibility(View.VISIBLE);
                    tvanimation.startAnimation(animation);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvanimation.setVisibility(View.GONE);
                        }
                    }, 1000);
                }

            }

            @Override
            public void onFail(Map<String, Object> obj) {

            }

            @Override
            public void onCompleted() {
                // The progress dialog is dismissed on success and on failure alike.
                dismissProgress();
            }
        }, true, 0);
    }

}
