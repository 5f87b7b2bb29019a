/*
 * Runs the home screen fragment: it inflates one cached layout, wires its listeners, and then
 * loads content through a chain of requests. initData calls initMenuIcon, and the home-page
 * response picks either the national-day layout or the default layout. The default path loads the
 * banner carousel first. Both paths then load the country-group tabs and finally the shoot-message
 * list, whose callbacks end the pull-to-refresh and dismiss the progress. In parallel, onResume
 * shows the stored area or starts the AMap location client, and a resolved area is saved to shared
 * preferences and reloads the page.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.IndexFragmentPagerAdapter;
import cn.com.zalrilia.lvpai.adapter.TimeMachineAdapter;
import cn.com.zalrilia.lvpai.bean.MainEvent;
import cn.com.zalrilia.lvpai.bean.TabIcon;
import cn.com.zalrilia.lvpai.bean.TabIcons;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.GlobalEventBus;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.Utils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.ui.commonactivity.AreaActivity;
import cn.com.zalrilia.lvpai.ui.destination.DestinationActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographDetailActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographsActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.AdvUtil;
import cn.com.zalrilia.lvpai.util.BitmapUtils;
import cn.com.zalrilia.lvpai.util.ImageUtils;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.PermissionUtil;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MScrollView;
import cn.com.zalrilia.lvpai.widget.MyListView;
import cn.com.zalrilia.lvpai.widget.image.DepthPageTransformer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment implements MScrollView.OnScrollListener,AMapLocationListener {
    private static final String TAG = "IndexFragment";
    private TabLayout mtablayout;
    private ViewPager mviewpager;
    private IndexFragmentPagerAdapter fragmentPagerAdapter;
    private String[] groupTabTitles;
    private View view;
    /**
     * Scroll distance in pixels at which the top bar becomes fully opaque in onScroll; initViews
     * sets it to 232 times MyApplication.density, so a density of 3.0 gives 696.
     */
    private int topHeight;
    private RelativeLayout topLayout;
    private LinearLayout three_ad;
    private LinearLayout types_three;
    private ImageButton threeAd1;
    private ImageButton threeAd2;
    private ImageButton threeAd3;
    private MyListView lv_time;
    private TimeMachineAdapter machineAdapter;
    private LayoutInflater mInflater;
    private MPullScrollView mScrollView;
    /**
     * currIndex and preIndex hold the current and the previously selected country tab;
     * onTabSelected uses preIndex to shrink the old tab's title back to normal.
     */
    private int currIndex;
    private int preIndex;
    private LinearLayout ll_nationviews;
    private LinearLayout ll_time_adv;
    /**
     * Countdown view shared by setFourAdv, initNationDayPage, startTimes and onDestroy; it refers
     * to ll_timer until initNationDayViews switches it.
     */
    private MTimerIndex timer;
    private LinearLayout ll_item_list;
    private RelativeLayout rl_banner;
    private ImageView iv_adv2;
    private ImageView iv_big_banner;
    private ImageButton btn_menu1;
    private ImageButton btn_menu2;
    private ImageButton btn_menu3;
    private ImageButton btn_menu4;
    private LinearLayout ll_location;
    private TextView tv_location;
    private ProgressBar city_locating_progress;
    private EditText etContent;
    /**
     * Request code used when opening AreaActivity; onActivityResult does not compare against it
     * and acts on any OK result that carries data.
     */
    private static final int REQ_AREA = 1212;
    private static final int REQ_LOC_PERMISSION = 256;
    /**
     * Width in dp for the default-page menu icons; initViews converts it once to menuIconWidthPx.
     */
    private static final int menuIconWidth = 68;
    /**
     * areaId and areaName hold the geocode answer. countryId and countryName track the country
     * group currently shown, which the more button sends to DestinationActivity.
     */
    private String areaId,areaName,countryId,countryName;
    private LinearLayout llPoint;
    private ViewPager mAdvViewPager;
    private AdvUtil advUtil;
    /**
     * Set when the shoot-message request finishes, whether it succeeds or fails; onResume restarts
     * the carousel only after this is true.
     */
    private boolean hasLoad;
    private boolean isSelectedArea;
    private int menuIconWidthPx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call. Later calls return the same tree
        // with its loaded data and listeners, so setup code must not assume it runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.index_fragment, container, false);
            // Any exception during setup is only logged, so a partly wired view is still returned.
            try {
                // Inflater from the application context; setNationDayItemList and
                // setDefaultMenuIcon use it to inflate item views with no parent.
                mInflater = (LayoutInflater) MyApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                initViews();
                addEvent();
                // The progress shown here is dismissed only by initTimeMachine's callbacks, at the
                // end of the request chain that initData starts.
                showProgress();
                initData();
            } catch (Exception e) {
                Log.e(TAG, "error:"+e.getMessage());
            }

        }
        // 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    private void initViews() {

        topHeight = (int) (MyApplication.density * 232);
        menuIconWidthPx = MyApplication.getInstance().dip2px(menuIconWidth);
        // Splits the screen width 55/45 between the large ad and the right column; on a 1080 px
        // screen that is 594 and 486 px.
        leftWidth = (int) (MyApplication.screenWidth * leftWidthScale);
        rightWidth = (int) (MyApplication.screenWidth * rightWidthScale);
        timer = (MTimerIndex) view.findViewById(R.id.ll_timer);
        // Hidden until setFourAdv or initNationDayPage sets either a countdown or the ended text.
        timer.setVisibility(View.GONE);
        // When the countdown runs out, the sale-time text is hidden and the description shows 已结束
        // (ended) in gray at size 14.
        timer.setUpdateListener(new MTimerIndex.OnTimeOverListener() {
            @Override
            public void updateAfterTimeStop() {
                timer.setVisibility(View.VISIBLE);
                timer.tv_times_sale.setVisibility(View.GONE);
                timer.desc.setVisibility(View.VISIBLE);
                timer.setTextDesc("已结束", Color.GRAY, 14);
            }
        });
        ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        city_locating_progress = (ProgressBar) view.findViewById(R.id.city_locating_progress);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_menu);
        // mutate() gives this view its own drawable state, so changing alpha does not affect other
        // users of the same background; 5 matches the lowest alpha that onScroll sets.
        topLayout.getBackground().mutate().setAlpha(5);
        etContent = (EditText) view.findViewById(R.id.content);
        etContent.setTypeface(MyApplication.getInstanceTypeface());
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        mAdvViewPager = (ViewPager) view.findViewById(R.id.mAdvViewPager);
        llPoint = (LinearLayout) view.findViewById(R.id.ll_point);
        //轮播
        advUtil= AdvUtil.getInstance(mActivity);
        advUtil.setmAdvViewPager(mAdvViewPager);
        advUtil.setLl_point(llPoint);
        advUtil.setDefaultImageRes(R.drawable.default_img);

        mScrollView = (MPullScrollView) view.findViewById(R.id.mScrollView);
        MScrollView scrollView = mScrollView.getRefreshableView();
        // Scroll events from the inner scroll view drive the top bar fade in onScroll.
        scrollView.setOnScrollListener(this);

        types_three = (LinearLayout) view.findViewById(R.id.types_three);

        mtablayout = (TabLayout) view.findViewById(R.id.mtablayout);

        mviewpager = (ViewPager) view.findViewById(R.id.mviewpager);
        mviewpager.setPageTransformer(true,new DepthPageTransformer());//设置动画
        LinearLayout.LayoutParams viewPageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,MyApplication.groupViewPagerHeight);
        mviewpager.setLayoutParams(viewPageParam);

        three_ad = (LinearLayout) view.findViewById(R.id.three_ad);
        threeAd1 = (ImageButton) view.findViewById(R.id.three_ad_1);
        threeAd2 = (ImageButton) view.findViewById(R.id.three_ad_2);
        threeAd3 = (ImageButton) view.findViewById(R.id.three_ad_3);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        // Each layout params type matches its parent: RelativeLayout for threeAd1 and LinearLayout
        // for ll_right. Params of the wrong type would fail when the parent lays them out.
        threeAd1.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll_right.setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));

        lv_time = (MyListView) view.findViewById(R.id.lv_time);
        machineAdapter = new TimeMachineAdapter(mActivity);
        // The adapter starts empty; initTimeMachine fills it through setData.
        lv_time.setAdapter(machineAdapter);

        ll_nationviews = (LinearLayout) view.findViewById(R.id.ll_nationviews);
        // The national-day block stays hidden until initNationDayPage shows it.
        ll_nationviews.setVisibility(View.GONE);

    }

    /**
     * Binds the national-day views, places the four menu buttons over the top banner and scales
     * the banner to screen width. Left offsets are divided by bannerWidth / screenWidth and then
     * converted from dp; top offsets are only converted from dp. Both overwrite the btn_menu
     * fields in place, which is why initData resets them before each load.
     */
    private void initNationDayViews() {
        iv_big_banner = (ImageView) view.findViewById(R.id.iv_big_banner);
        btn_menu1 = (ImageButton) view.findViewById(R.id.btn_menu1);
        btn_menu2 = (ImageButton) view.findViewById(R.id.btn_menu2);
        btn_menu3 = (ImageButton) view.findViewById(R.id.btn_menu3);
        btn_menu4 = (ImageButton) view.findViewById(R.id.btn_menu4);
        Bitmap newBitMap = null;
        try {
            Bitmap orignalBitmap = BitmapUtils.getRes(mActivity, R.mipmap.index_top_bg);
            int orignalWidth = orignalBitmap.getWidth();
            // Example: a banner 1440 px wide on a 1080 px screen gives widthPer ≈ 1.333, so
            // btn_menu2_left 100 becomes 75, and setMargins then converts that from dp.
            float widthPer = (float) orignalWidth / MyApplication.screenWidth;
            // A zero ratio would make the float division infinite and the int cast would give
            // Integer.MAX_VALUE, so in that case the offsets are left unscaled.
            if (widthPer != 0) {
                btn_menu1_left = (int) (btn_menu1_left / widthPer);
                btn_menu2_left = (int) (btn_menu2_left / widthPer);
                btn_menu3_left = (int) (btn_menu3_left / widthPer);
                btn_menu4_left = (int) (btn_menu4_left / widthPer);
            }

            // Tops are turned into pixels here, so setMargins below uses them directly, while
            // lefts are converted inside each setMargins call.
            btn_menu1_top = DisplayUtil.dip2px(mActivity, btn_menu1_top);
            btn_menu2_top = DisplayUtil.dip2px(mActivity, btn_menu2_top);
            btn_menu3_top = DisplayUtil.dip2px(mActivity, btn_menu3_top);
            btn_menu4_top = DisplayUtil.dip2px(mActivity, btn_menu4_top);
            UIHelper.HxLog("btn_menu1_top:" + btn_menu1_top + " btn_menu2_top:" + btn_menu2_top + "btn_menu3_top:" + btn_menu3_top + "btn_menu4_top:" + btn_menu4_top);
            RelativeLayout.LayoutParams btnLayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayoutParams1.setMargins(DisplayUtil.dip2px(mActivity, btn_menu1_left), btn_menu1_top, 0, 0);
            btn_menu1.setLayoutParams(btnLayoutParams1);

            RelativeLayout.LayoutParams btnLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayoutParams2.setMargins(DisplayUtil.dip2px(mActivity, btn_menu2_left), btn_menu2_top, 0, 0);
            btn_menu2.setLayoutParams(btnLayoutParams2);

            RelativeLayout.LayoutParams btnLayoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayoutParams3.setMargins(DisplayUtil.dip2px(mActivity, btn_menu3_left), btn_menu3_top, 0, 0);
            btn_menu3.setLayoutParams(btnLayoutParams3);

            RelativeLayout.LayoutParams btnLayoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLayoutParams4.setMargins(DisplayUtil.dip2px(mActivity, btn_menu4_left), btn_menu4_top, 0, 0);
            btn_menu4.setLayoutParams(btnLayoutParams4);

            ll_time_adv = (LinearLayout) view.findViewById(R.id.ll_time_adv);
            // From here on the timer field points at the national-day timer. Later startTimes
            // calls, the ended state and onDestroy all act on this one.
            // stop() runs the ended listener, which shows "已结束"; the default page's timer is
            // hidden instead, as the rest of the default page is.
            timer.stop();
            timer.setVisibility(View.GONE);
            timer = (MTimerIndex) view.findViewById(R.id.ll_timer2);
            timer.setVisibility(View.GONE);
            timer.setUpdateListener(new MTimerIndex.OnTimeOverListener() {
                @Override
                public void updateAfterTimeStop() {
                    timer.setVisibility(View.VISIBLE);
                    timer.tv_times_sale.setVisibility(View.GONE);
                    timer.desc.setVisibility(View.VISIBLE);
                    timer.setTextDesc("已结束", Color.GRAY, 14);
                }
            });
            ll_item_list = (LinearLayout) view.findViewById(R.id.ll_item_list);
            iv_adv2 = (ImageView) view.findViewById(R.id.iv_adv2);
            // newBitMap is assigned last, so an exception anywhere above leaves it null, and the
            // finally block falls back to the raw resource.
            newBitMap = ImageUtils.resizeImageByWidth(orignalBitmap, MyApplication.screenWidth);
        } catch (Exception e) {
            // Only a toast is shown on failure; the banner image is still set in finally, but
            // bindings after the failing step stay unset.
            ToastUtil.show(getResources().getString(R.string.error_sys));
        } finally {
            if (newBitMap != null) {
                UIHelper.HxLog("newHeight:" + newBitMap.getHeight() + " newWidth:" + newBitMap.getWidth());
                iv_big_banner.setImageBitmap(newBitMap);
            } else {
                iv_big_banner.setImageResource(R.mipmap.index_top_bg);
            }
        }
    }

    private int columnCount = 4;

    private int leftWidth, rightWidth;
    private static final float leftWidthScale = 0.55F;
    private static final float rightWidthScale = 0.45F;

    /**
     * Registers listeners once, from the first onCreateView. Several of them read fields that the
     * request callbacks fill later, such as listGroupCountry and countryId, so they act on
     * whatever data was loaded most recently.
     */
    private void addEvent() {

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MScrollView> refreshView) {
                // A pull reruns the whole load chain; the refresh indicator is cleared only when
                // initTimeMachine's request returns.
                initData();
            }
        });

        mScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<MScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<MScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // The top bar hides during any pull state and comes back on RESET; initTimeMachine
                // also shows it again when the load ends.
                topLayout.setVisibility(View.GONE);
                if (state == PullToRefreshBase.State.RESET) {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotographDetailActivity.class);
                // The + "" turns the id into text, so a missing id is sent as "null".
                intent.putExtra("id", machineAdapter.getData(position).get("id") + "");
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_more_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转刷片机
                UIHelper.startActivity(mActivity, PhotographsActivity.class);
            }
        });

        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location updates stop and the spinner hides before area picking. The picked area
                // comes back through onActivityResult.
                stopLocation();
                city_locating_progress.setVisibility(View.GONE);
                UIHelper.startActivityForResult(mActivity, AreaActivity.class, REQ_AREA);
            }
        });
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bln = false;
                // The action is consumed only when the field is non-empty and the action is an IME
                // search or an Enter key event; returning false otherwise leaves the default
                // editor handling in place.
                if (!StringUtils.isEmpty(etContent.getText().toString())
                        && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    bln = true;
                    if ((etContent.getText() + "").trim().length() == 0) {
                        ToastUtil.show("请输入关键字进行搜索!");
                    }

                    Intent intent = new Intent(mActivity, SeriesListActivity.class);
                    intent.putExtra("keyword", etContent.getText() + "");
                    startActivity(intent);
                }
                return bln;
            }
        });

        view.findViewById(R.id.home_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts the login-success action with clickIndex 4; whatever handles it is
                // registered outside this class.
                Intent intent = new Intent("cn.com.zalrilia.lvpai.ui.main.loginsuccess");
                intent.putExtra("clickIndex", 4);
                mActivity.sendBroadcast(intent);
            }
        });

        //切换tab事件
        mtablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes listGroupCountry, the same list that initPageSlideView
                // passed to the pager adapter, so tab i is group i.
                countryId = StringUtils.toString(listGroupCountry.get(tab.getPosition()).get("id"));
                countryName =StringUtils.toString(listGroupCountry.get(tab.getPosition()).get("countryName"));
                //记录上次选择位置
                mviewpager.setCurrentItem(tab.getPosition());
                // currIndex still holds the old tab at this point, so it is copied to preIndex
                // before being replaced.
                preIndex = currIndex;
                currIndex = tab.getPosition();
                // Only custom views with a tag are restyled: the new tab's title goes to 16 sp in
                // the selected color, and the previous tab's title goes back to 13 sp in the
                // normal color.
                if (tab != null && tab.getCustomView() != null && tab.getCustomView().getTag() != null) {
                    View v = tab.getCustomView();
                    if (v != null) {
                        TextView tv = (TextView) v.findViewById(R.id.tv_title);
                        tv.setTextSize(16);
                        tv.setTextColor(getResources().getColor(R.color.tab_selected_color));
                    }
                }
                TabLayout.Tab preTab = mtablayout.getTabAt(preIndex);
                if (preTab != null && preTab.getCustomView() != null && preTab.getCustomView().getTag() != null) {
                    View v = preTab.getCustomView();
                    if (v != null) {
                        TextView tv = (TextView) v.findViewById(R.id.tv_title);
                        tv.setTextSize(13);
                        tv.setTextColor(getResources().getColor(R.color.tab_normal_color));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping also updates countryId and countryName, so the more button follows the
                // visible page and not just tab taps.
                countryId = StringUtils.toString(listGroupCountry.get(position).get("id"));
                countryName =StringUtils.toString(listGroupCountry.get(position).get("countryName"));
                mviewpager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //热门国家更多
        view.findViewById(R.id.btn_more_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到目的地
                Bundle bundle = new Bundle();
                bundle.putString("id", countryId);
                bundle.putString("title", countryName);
                UIHelper.startActivity(mActivity, DestinationActivity.class,bundle);
            }
        });

    }

    /**
     * Shows the default sections and hides the national-day block, then fills the menu icons and
     * ad slots from the home-page result. It then starts the banner request, which goes on to load
     * the country groups and the shoot-message list.
     */
    private void initDefaultPage(final Map<String, Object> result) {
        //底部tab栏
        GlobalEventBus.sendMessage(2,MainEvent.class.getName());
        rl_banner.setVisibility(View.VISIBLE);
        types_three.setVisibility(View.VISIBLE);
        three_ad.setVisibility(View.VISIBLE);
        ll_nationviews.setVisibility(View.GONE);
        setDefaultMenuIcon(result);
        initImageData();
    }

    /**
     * Switches to the national-day layout and fills it from results.nationalDay. An exception
     * here, for example from a missing nationalDay or spike map, propagates to initMenuIcon's
     * catch, which builds the default page instead. This path calls initPageSlideView directly and
     * skips initImageData, so the banner carousel gets no data.
     */
    private void initNationDayPage(Map<String, Object> results) {
        rl_banner.setVisibility(View.GONE);
        types_three.setVisibility(View.GONE);
        three_ad.setVisibility(View.GONE);
        ll_nationviews.setVisibility(View.VISIBLE);
        // Must run before the lines below, because it binds ll_time_adv, ll_item_list and iv_adv2
        // and switches timer to the national-day countdown.
        initNationDayViews();
        Map<String, Object> nationalDay = (Map<String, Object>) results.get("nationalDay");
        setNationDayMenuIcon(nationalDay);
        spike = (Map<String, Object>) nationalDay.get("spike");
        // startTimes treats this value as remaining seconds; zero or less shows the ended text
        // instead of a countdown.
        long promotionEndTimestamp = StringUtils.toLong(spike.get("promotionEndTimestamp"));
        ll_time_adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(mActivity, spike, false);
            }
        });
        ll_item_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the item list reuse the spike link by clicking ll_time_adv.
                ll_time_adv.performClick();
            }
        });

        if (promotionEndTimestamp > 0) {
            startTimes(promotionEndTimestamp);
        } else {
            timer.setVisibility(View.VISIBLE);
            timer.tv_times_sale.setVisibility(View.GONE);
            timer.setTextDesc("已结束", Color.GRAY, 14);
        }

        setNationDayItemList(spike);

        // targetImage is optional; without it iv_adv2 gets neither an image nor a click handler.
        final Map<String,Object> targetImage = (Map<String,Object>)nationalDay.get("targetImage");
        if(targetImage!=null){
            ImageLoader.getInstance().loadImage(StringUtils.toString(targetImage.get("image")), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Bitmap newBitMap = null;
                    try{
                        // The loaded bitmap is resized to the screen width before display; a
                        // resize failure shows only a toast.
                        newBitMap = ImageUtils.resizeImageByWidth(bitmap, MyApplication.screenWidth);
                        iv_adv2.setImageBitmap(newBitMap);
                    }catch (Exception e){
                        ToastUtil.show(getResources().getString(R.string.error_sys));
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            iv_adv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.startActivity(mActivity, targetImage, false);
                }
            });
        }

        // The tab bar icons are sent first, and then the country groups load, which lead on to the
        // shoot-message list.
        setNationDayTabBar(nationalDay);
        initPageSlideView();
    }

    /**
     * 设置设置的menu按钮
     *
     * @param results
     */
    private void setNationDayMenuIcon(Map<String, Object> results) {
        // Binds buttons in list order, up to four. Entries after the fourth are ignored, buttons
        // past the list size keep no listener or image, and a null or empty list binds nothing.
        final List<Map<String, Object>> listMenuIcon = (List<Map<String, Object>>) results.get("actionButtonList");
        if (listMenuIcon != null && listMenuIcon.size() > 0) {
            if (listMenuIcon.size() > 0) {
                setBtnMenuClick(btn_menu1, listMenuIcon, 0);
                if (listMenuIcon.size() > 1) {
                    setBtnMenuClick(btn_menu2, listMenuIcon, 1);
                    if (listMenuIcon.size() > 2) {
                        setBtnMenuClick(btn_menu3, listMenuIcon, 2);
                        if (listMenuIcon.size() > 3) {
                            setBtnMenuClick(btn_menu4, listMenuIcon, 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the click to open the entry at position, and loads the entry's photo asynchronously
     * into the same button.
     */
    private void setBtnMenuClick(final ImageButton btn_menu, final List<Map<String, Object>> listMenuIcon, final int position) {
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(mActivity, listMenuIcon.get(position), false);
            }
        });
        ImageLoader.getInstance().loadImage(listMenuIcon.get(position).get("photo") + "", new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Bitmap newBitMap = null;
                try {
                    int orignalWidth = bitmap.getWidth();
                    // The bitmap width is scaled by screenWidth / 720; for example, a 120 px icon
                    // on a 1080 px screen becomes 120 / (720/1080) = 180 px wide.
                    float screenWidthPer = 720f / MyApplication.screenWidth;
                    int changedWidth = (int) (orignalWidth / screenWidthPer);
                    newBitMap = ImageUtils.resizeImageByWidth(bitmap, changedWidth);
                    btn_menu.setImageBitmap(newBitMap);
                } catch (Exception e) {
                    ToastUtil.show(getResources().getString(R.string.error_sys));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 套系列表
     *
     * @param results
     */
    private void setNationDayItemList(Map<String, Object> results) {
        // Clearing first keeps reloads from stacking items; the single item shows the spike's
        // photosLocalFirst image.
        ll_item_list.removeAllViews();
        View itemView = mInflater.inflate(R.layout.item_index_series, null);
        ImageView iv_series = (ImageView) itemView.findViewById(R.id.iv_series);

        ImageLoader.getInstance().displayImage(StringUtils.toString(results.get("photosLocalFirst")), iv_series);
        ll_item_list.addView(itemView);

    }

    /**
     * 底部tab栏
     *
     * @param nationalDay
     */
    private void setNationDayTabBar(Map<String, Object> nationalDay) {
        // Each key present in tabBarImageList becomes a TabIcon with slot index 0 to 4, in the
        // order home, shootMessage, cart, item, my; an absent key leaves that slot unset. The
        // Message with what 1 carries the TabIcons to MainEvent subscribers, and nothing is sent
        // when the map is missing.
        Map<String, Object> tabBarImageList = (Map<String, Object>) nationalDay.get("tabBarImageList");
        if (tabBarImageList != null) {
            Message message = new Message();
            message.what = 1;
            TabIcons tabIcons = new TabIcons();
            if (tabBarImageList.containsKey("home")) {
                Map<String, Object> mapHome = (Map<String, Object>) tabBarImageList.get("home");
                tabIcons.setHomeTabIcon(new TabIcon(mapHome, 0));
            }
            if (tabBarImageList.containsKey("shootMessage")) {
                Map<String, Object> mapShootMessage = (Map<String, Object>) tabBarImageList.get("shootMessage");
                tabIcons.setTimerTabIcon(new TabIcon(mapShootMessage, 1));
            }
            if (tabBarImageList.containsKey("cart")) {
                Map<String, Object> mapCart = (Map<String, Object>) tabBarImageList.get("cart");
                tabIcons.setCartTabIcon(new TabIcon(mapCart, 2));
            }
            if (tabBarImageList.containsKey("item")) {
                Map<String, Object> mapItem = (Map<String, Object>) tabBarImageList.get("item");
                tabIcons.setOrderTabIcon(new TabIcon(mapItem, 3));
            }
            if (tabBarImageList.containsKey("my")) {
                Map<String, Object> mapMy = (Map<String, Object>) tabBarImageList.get("my");
                tabIcons.setMyTabIcon(new TabIcon(mapMy, 4));
            }
            message.obj = tabIcons;
            GlobalEventBus.sendMessage(message,MainEvent.class.getName());
        }
    }


    /**
     * 设置默认的menu按钮
     *
     * @param result
     */
    private void setDefaultMenuIcon(Map<String, Object> result) {
        // The whole body is wrapped in try, so bad data, such as a null result passed from onFail,
        // is logged rather than thrown.
        try {
            // Old icons are removed so a refresh does not add a second set.
            types_three.removeAllViews();
            if ("0".equals(result.get("errorCode") + "")) {
                Map<String, Object> map = (Map<String, Object>) result.get("results");
                if (map != null) {
                    List<Map<String, Object>> listMenuIcon = (List<Map<String, Object>>) map.get("actionButtonList");
                    List<Map<String, Object>> listPic = (List<Map<String, Object>>) map.get("shopButtonList");
                    // setFourAdv runs before the menu icons are built, so an exception it throws,
                    // for example on a null shopButtonList, jumps to the catch and leaves the
                    // icons empty.
                    setFourAdv(listPic);
                    if (listMenuIcon != null && listMenuIcon.size() > 0) {
                        int toShowCount = listMenuIcon.size();
                        int screeWidth = MyApplication.screenWidth;
                        int padding = MyApplication.getInstance().dip2px(20);
                        // Icons share the screen width minus 20 dp equally; for example, 1080 px
                        // at density 3 with 4 icons gives (1080 − 60) / 4 = 255 px each.
                        int llWidth = (screeWidth - padding) / toShowCount;
                        // One LayoutParams object is shared by every icon, so they all get the
                        // same width.
                        final FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(llWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        for (int i = 0; i < toShowCount; i++) {
                            final Map<String, Object> item = listMenuIcon.get(i);
                            View iconView = mInflater.inflate(R.layout.image_item_layout, null);
                            if (iconView != null) {
                                iconView.findViewById(R.id.tv_title).setVisibility(View.GONE);
                                final ImageView imageView = (ImageView) iconView.findViewById(R.id.image);
                                LinearLayout ll_item = (LinearLayout) iconView.findViewById(R.id.ll_item);
                                ll_item.setLayoutParams(llParams);
                                imageView.setTag(i + "");
                                ImageLoader.getInstance().loadImage(StringUtils.getImgUrl(item.get("photo")), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        Bitmap newBitMap = null;
                                        try {
                                            // Each icon is resized to menuIconWidthPx, which is 68
                                            // dp in pixels.
                                            newBitMap = ImageUtils.resizeImageByWidth(loadedImage, menuIconWidthPx);
                                            imageView.setImageBitmap(newBitMap);
                                        } catch (Exception e) {
                                            ToastUtil.show(getResources().getString(R.string.error_sys));
                                        }
                                    }
                                });
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        boolean isShowProgress = false;
                                        UIHelper.startActivity(mActivity, item, isShowProgress);
                                    }
                                });
                                types_three.addView(iconView);
                            }
                        }
                    }
                }
            } else {
                // A nonzero errorCode only shows the server's errorStr; icons and ads stay
                // cleared.
                ToastUtil.show(result.get("errorStr") + "");
            }
        } catch (Exception e) {
            UIHelper.HxLog(TAG, "initMenuIcon:" + e.getMessage());
        }
    }

    /**
     * 定位client
     */
    private AMapLocationClient aMapLocManager = null;
    /**
     * 定位参数
     */
    private AMapLocationClientOption locationOption = null;
    private AMapLocation aMapLocation;
    private boolean isLocateSuccess;
    /**
     * Called from every onResume. If both stored values are non-empty, it shows the stored area
     * and skips locating; otherwise it starts a new AMap fix. The stored areaId defaults to "0",
     * so on a first run it is the empty area name that triggers locating.
     */
    private void loadLocationData() {
        selectedArea = SharedPreferencesUtils.getString(MyApplication.getInstance().getApplicationContext(), "area", "");
        selectedAreaId = SharedPreferencesUtils.getString(MyApplication.getInstance().getApplicationContext(), "areaId", "0");
        if (!StringUtils.isEmpty(selectedArea) && !StringUtils.isEmpty(selectedAreaId)) {
            city_locating_progress.setVisibility(View.GONE);
            tv_location.setText(selectedArea);
        } else {
            getLocation();
        }
    }

    /**
     * Reverse-geocodes a fix through the system/geocode request, sending location as "lng,lat"; a
     * zero coordinate counts as no fix. The label shows 全国 (nationwide) until the answer arrives.
     * On success the area is saved through setAreaData, and the page reloads unless the area id is
     * empty or "0".
     */
    private void getAreaMainId(double lng,double lat) {
        if(lng==0 || lat==0){
            city_locating_progress.setVisibility(View.GONE);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("r", "system/geocode");
        map.put("location", lng + "," + lat);
        tv_location.setText("全国");
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                city_locating_progress.setVisibility(View.GONE);
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                if (results != null) {
                    areaId = StringUtils.toString(results.get("areaID"));
                    areaName = StringUtils.toString(results.get("areaName"));
                    setAreaData(areaId, areaName);
                    if (!StringUtils.isEmpty(areaId) && !areaId.equals("0")) {
                        initData();
                    }
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                city_locating_progress.setVisibility(View.GONE);
            }
            @Override
            public void onCompleted() {

            }
        }, false, 1);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 定位结果交给主线程的mLocationHandler处理
        Message msg = mHandler.obtainMessage();
        // A null location becomes MSG_LOCATION_FAILED, which only hides the spinner.
        if (aMapLocation != null) {
            msg.obj = aMapLocation;
            msg.what = Utils.MSG_LOCATION_FINISH;
        } else {
            msg.what = Utils.MSG_LOCATION_FAILED;
        }
        mLocationHandler.sendMessage(msg);
    }

    /**
     * Does nothing before getLocation has created a client, or after onDestroy has cleared it.
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.stopLocation();
        }
    }

    Handler mHandler = new Handler();
    /**
     * Overriding dispatchMessage means every message sent to this handler is processed here
     * directly, not through handleMessage.
     */
    Handler mLocationHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Every message first clears the stored areaId. Only setAreaData writes it back, so if
            // no area is resolved the next loadLocationData finds it empty and locates again.
            SharedPreferencesUtils.saveString(MyApplication.getInstance().getApplicationContext(), "areaId", "");
            switch (msg.what) {
                case Utils.MSG_LOCATION_START:
                    Log.i(TAG, "正在定位...");
                    tv_location.setText("定位中");
                    break;
                case Utils.MSG_LOCATION_FINISH:
                    // The client reports every 2000 ms, so it is stopped at the first result.
                    stopLocation();
                    aMapLocation = (AMapLocation) msg.obj;
                    String strLocation = Utils.getLocationStr(aMapLocation);
                    Log.i(TAG, strLocation);
                    if (aMapLocation != null) {
                        if (aMapLocation.getLongitude() != 0 && aMapLocation.getLatitude() != 0) {
                            // Only the first usable fix of a session triggers geocoding;
                            // startLocation clears the flag for the next session.
                            if(!isLocateSuccess){
                                isLocateSuccess = true;
                                UIHelper.HxLog("定位成功："+isLocateSuccess);
                                getAreaMainId(aMapLocation.getLongitude(),aMapLocation.getLatitude());
                            }
                        } else {
                            // Zero coordinates fall back to area "0" with the name 全国, and both
                            // are saved, so the next resume shows that area and does not locate.
                            city_locating_progress.setVisibility(View.GONE);
                            tv_location.setVisibility(View.VISIBLE);
                            selectedAreaId = "0";
                            selectedArea = "全国";
                            setAreaData(selectedAreaId, selectedArea);
                        }
                    } else {
                        city_locating_progress.setVisibility(View.GONE);
                        tv_location.setVisibility(View.VISIBLE);
                        selectedAreaId = "0";
                        selectedArea = "全国";
                        setAreaData(selectedAreaId, selectedArea);
                    }
                    break;
                case Utils.MSG_LOCATION_FAILED:
                    city_locating_progress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces any existing client, destroying the old one first, and sets it up for
     * high-accuracy, GPS-first location with address, a 2 s interval and a 20 s HTTP timeout. The
     * client starts only after the location permission is confirmed.
     */
    private void getLocation() {
        tv_location.setText("全国");
        if (aMapLocManager != null) {
            aMapLocManager.onDestroy();
        }
        aMapLocManager = new AMapLocationClient(MyApplication.getInstance().getApplicationContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        aMapLocManager.setLocationListener(this);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //设置定位超时时间
        locationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        aMapLocManager.setLocationOption(locationOption);
        requestLocationPermission();
    }

    /**
     * Uses the fragment's requestPermissions, so the answer for code 102 arrives in this
     * fragment's onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (PermissionUtil.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //有权限，直接定位
            startLocation();
        } else {
            //没有权限，申请
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }

    /**
     * Clears isLocateSuccess so this session's first fix can geocode, and shows the spinner until
     * a result or a pause hides it.
     */
    private void startLocation() {
        isLocateSuccess = false;
        city_locating_progress.setVisibility(View.VISIBLE);
        //需要启动
        if(aMapLocManager!=null){
            aMapLocManager.startLocation();
        }
    }

    /**
     * Treats l as remaining seconds and splits it into days, hours, minutes and seconds for the
     * timer. Example: 90061 gives day 1, hour 25 − 24 = 1, min 1501 − 1440 − 60 = 1 and s 90061 −
     * 86400 − 3600 − 60 = 1.
     */
    private void startTimes(long l) {
        timer.setVisibility(View.VISIBLE);
        // Hides the description so an earlier ended text does not show alongside the running
        // countdown.
        timer.desc.setVisibility(View.GONE);
        //剩余秒数转换为天、时、分、秒
        int day = (int) (l / (60 * 60 * 24));
        int hour = (int) (l / (60 * 60) - day * 24);
        int min = (int) (l / 60 - day * 24 * 60 - hour * 60);
        int s = (int) (l - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);  //秒
        timer.setDayAndTime(day, hour, min, s);
        timer.start();
    }

    /**
     * Entry point for every load: first show, pull-to-refresh, a resolved location and an area
     * picked in AreaActivity. It resets the national-day button offsets because initNationDayViews
     * scales them in place; without the reset, each reload would scale values that were already
     * scaled.
     */
    private void initData() {
        btn_menu1_top = 360;
        btn_menu2_top = 290;
        btn_menu3_top = 390;
        btn_menu4_top = 320;

        btn_menu1_left = 20;
        btn_menu2_left = 100;
        btn_menu3_left = 170;
        btn_menu4_left = 250;
        initMenuIcon();
    }

    /**
     * The current national-day spike entry, which ll_time_adv opens on click.
     */
    private Map<String, Object> spike;

    /**
     * Fetches the home-page list and chooses the layout from results.pageType. "nationalDay"
     * builds the national-day page; any other value, a missing results map, a null result, a
     * failed request or an exception builds the default page.
     */
    private void initMenuIcon() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "apibase/getHomePageList");
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    if (result != null) {
                        Map<String, Object> results = (Map<String, Object>) result.get("results");
                        if (results != null) {
                            String pageType = StringUtils.toString(results.get("pageType"));
                            // The national-day page receives the inner results map, while the
                            // default page receives the whole response, because setDefaultMenuIcon
                            // checks errorCode itself.
                            if ("nationalDay".equals(pageType)) {
                                initNationDayPage(results);
                            } else {
                                initDefaultPage(result);
                            }
                        } else {
                            initDefaultPage(result);
                        }
                    } else {
                        initDefaultPage(result);
                    }
                } catch (Exception e) {
                    initDefaultPage(result);
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                UIHelper.HxLog("initMenuIcon fail");
                initDefaultPage(result);
            }

            @Override
            public void onCompleted() {

            }
        }, false, 1, false);

    }

    /**
     * Loads the banner list and hands it to advUtil for playback. initPageSlideView is called
     * first in onSuccess and also in onFail, so the group tabs and the shoot-message list load
     * whatever the banner response is.
     */
    private void initImageData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "headerimage/list");
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                initPageSlideView();
                try {
                    if ("0".equals(result.get("errorCode") + "")) {
                        final List<Map<String, Object>> newList = (List<Map<String, Object>>) result.get("results");
                        advUtil.setAdvData(newList);
                        advUtil.initView();
                        advUtil.startPlay();
                    } else {
                        ToastUtil.show(StringUtils.toString(result.get("errorStr")));
                    }
                } catch (Exception e) {
                    UIHelper.HxLog(TAG, "initImageData:" + e.getMessage());
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                UIHelper.HxLog("initImageData fail");
                initPageSlideView();
            }

            @Override
            public void onCompleted() {

            }
        }, false, 1, false);
    }

    /**
     * All three slots start invisible, and the switch falls through from the list size downward.
     * Three or four entries fill slots 3, 2 and 1, two fill slots 2 and 1, and one fills slot 1. A
     * fourth entry is ignored, and an empty list or more than four entries leaves every slot
     * hidden.
     */
    public void setFourAdv(List<Map<String, Object>> picList) {
        threeAd1.setVisibility(View.INVISIBLE);
        threeAd2.setVisibility(View.INVISIBLE);
        threeAd3.setVisibility(View.INVISIBLE);
        switch (picList.size()) {
            case 4:
            case 3:
                threeAd3.setVisibility(View.VISIBLE);
                threeAd3.setOnClickListener(new OnButtonClickListener(
                        picList.get(2)));
                ImageLoader.getInstance().displayImage(
                        StringUtils.getImgUrl(picList.get(2).get("photo")), threeAd3);
            case 2:
                threeAd2.setVisibility(View.VISIBLE);
                threeAd2.setOnClickListener(new OnButtonClickListener(
                        picList.get(1)));
                ImageLoader.getInstance().displayImage(
                        StringUtils.getImgUrl(picList.get(1).get("photo")), threeAd2);
            case 1:
                threeAd1.setVisibility(View.VISIBLE);
                // The first entry also drives the countdown: a positive value starts it as
                // remaining seconds, and anything else shows the ended text.
                long promotionEndTimestamp = StringUtils.toLong(picList.get(0).get("promotionEndTimestamp"));
                if (promotionEndTimestamp > 0) {
                    startTimes(promotionEndTimestamp);
                } else {
                    timer.setVisibility(View.VISIBLE);
                    timer.tv_times_sale.setVisibility(View.GONE);
                    timer.setTextDesc("已结束", Color.GRAY, 14);
                }
                threeAd1.setOnClickListener(new OnButtonClickListener(
                        picList.get(0)));

                ImageLoader.getInstance().displayImage(
                        StringUtils.getImgUrl(picList.get(0).get("photo")), threeAd1);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps one ad entry and opens it through UIHelper with no progress; each reload attaches a
     * new instance holding the new entry.
     */
    class OnButtonClickListener implements View.OnClickListener {

        private Map<String, Object> map;

        public OnButtonClickListener(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void onClick(View v) {
            boolean isShowProgress = false;
            UIHelper.startActivity(mActivity, map, isShowProgress);
        }
    }

    /**
     * Starting offsets for the four national-day buttons. initNationDayViews rescales them in
     * place, and initData writes these same values back before each load.
     */
    private int btn_menu1_top = 360;
    private int btn_menu2_top = 290;
    private int btn_menu3_top = 390;
    private int btn_menu4_top = 320;

    private int btn_menu1_left = 20;
    private int btn_menu2_left = 100;
    private int btn_menu3_left = 170;
    private int btn_menu4_left = 250;

    /**
     * Country groups in tab order; the list is cleared and refilled in place, and the pager
     * adapter is given this same list object.
     */
    private List<Map<String, Object>> listGroupCountry = new ArrayList();
    /**
     * Shoot-message items shown by machineAdapter; replaced only when a response brings a
     * non-empty list.
     */
    private List<Map<String, Object>> listTime = new ArrayList<>();

    /**
     * Loads the country groups, builds a new pager adapter over listGroupCountry, binds the tabs
     * and styles tab 0 as selected. Both the finally block and onFail call initTimeMachine, so the
     * chain always reaches the step that ends the refresh. An empty list throws at get(0) and is
     * only logged.
     */
    private void initPageSlideView() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("r", "country/groupList");
        requestData(m, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                try {
                    if ("0".equals(map.get("errorCode") + "")) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("results");
                        listGroupCountry.clear();
                        listGroupCountry.addAll(list);
                        // These defaults serve the more button before the user touches any tab.
                        countryId = StringUtils.toString(listGroupCountry.get(0).get("id"));
                        countryName =StringUtils.toString(listGroupCountry.get(0).get("countryName"));
                        fragmentPagerAdapter = new IndexFragmentPagerAdapter(getChildFragmentManager(),listGroupCountry);
                        mviewpager.setAdapter(fragmentPagerAdapter);
                        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab
                        // views have to be set after it.
                        mtablayout.setupWithViewPager(mviewpager);
                        setGroupCountryTabs(0);
                    } else {
                        ToastUtil.show(map.get("errorStr") + "");
                    }
                } catch (Exception e) {
                    UIHelper.HxLog(TAG, "initPageSlideView:" + e.getMessage());
                } finally {
                    initTimeMachine();
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                UIHelper.HxLog("initPageSlideView fail");
                initTimeMachine();
            }

            @Override
            public void onCompleted() {

            }
        }, false, 1, false);

    }

    /**
     * Last step of the load chain. It calls ApiHttpClient directly and parses the JSON text
     * itself. Both callbacks end the pull-to-refresh, show the top bar, dismiss the progress and
     * set hasLoad.
     */
    private void initTimeMachine() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("r", "shootMessage/list");
        m.put("pageType", "home");
        ApiHttpClient.getInstance().get(mActivity, m, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //请求失败
                mScrollView.onRefreshComplete();
                topLayout.setVisibility(View.VISIBLE);
                dismissProgress();
                UIHelper.HxLog(responseString);
                hasLoad = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hasLoad = true;
                topLayout.setVisibility(View.VISIBLE);
                mScrollView.onRefreshComplete();
                dismissProgress();
                try {
                    Map<String, Object> map = JsonUtils.string2map(responseString);
                    if (map != null && map.size() > 0) {
                        String errorCode = StringUtils.toString(map.get("errorCode"));
                        if (errorCode.equals("0")) {
                            List<Map<String, Object>> list1 = (List<Map<String, Object>>) map.get("results");

                            // A null or empty list keeps the previous items, and setData still
                            // runs with listTime.
                            if (list1 != null && list1.size() > 0) {
                                listTime.clear();
                                listTime.addAll(list1);
                            }
                            machineAdapter.setData(listTime);
                        } else {
                            ToastUtil.show(StringUtils.toString(map.get("errorStr")));
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed and shown as a retry toast; the refresh and
                    // progress were already cleared above.
                    e.printStackTrace();
                    ToastUtil.show("请求失败，请重新尝试！");
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // advUtil has no data before the first load, so the carousel that onPause stopped is
        // restarted only once hasLoad is true.
        if (hasLoad) {
            advUtil.startPlay();
        }
        UIHelper.HxLog("onResume");
        // The area is checked again on every resume, which may start a new location session.
        loadLocationData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any visible refresh, pauses the carousel, stops location and hides the spinner
        // while the fragment is not shown.
        mScrollView.onRefreshComplete();
        advUtil.stopPlay();
        stopLocation();
        city_locating_progress.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onScroll(int scrollY) {
        // Fades the top bar with scrolling: alpha 5 up to 48 px, then linear up to 255 at
        // topHeight. Example with topHeight 696: scrollY 348 gives 348/696 × 255 = 127, 40 gives
        // 5, and 700 gives 255.
        int alpha;
        if (scrollY >= topHeight) {
            alpha = 255;
        } else {
            alpha = (int) ((float) scrollY / topHeight * 255);
            if (scrollY <= 48) {
                alpha = 5;
            }
        }
        topLayout.getBackground().mutate().setAlpha(alpha);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.stop();
        // Destroying and clearing the client turns any later stopLocation call into a no-op.
        if (aMapLocManager != null) {
            aMapLocManager.onDestroy();
            aMapLocManager = null;
        }
    }

    /**
     * Area name and id last shown, taken from preferences, the location fallback or AreaActivity.
     */
    private String selectedArea;
    private String selectedAreaId;

    /**
     * Applies any OK result that has data, whatever the request code. It stores the chosen area
     * and reloads the page with a progress unless the id is empty or "0".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UIHelper.HxLog("onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            selectedAreaId = StringUtils.toString(data.getStringExtra("areaId"));
            selectedArea = StringUtils.toString(data.getStringExtra("areaName"));
            setAreaData(selectedAreaId, selectedArea);
            isSelectedArea = true;
            if (!StringUtils.isEmpty(selectedAreaId) && !selectedAreaId.equals("0")) {
                showProgress();
                initData();
            }
        }

    }

    /**
     * Updates the label and saves both values only when both are non-empty; otherwise nothing
     * changes, including an areaId that mLocationHandler may have cleared.
     */
    private void setAreaData(String areaId, String area1) {
        if (!StringUtils.isEmpty(areaId) && !StringUtils.isEmpty(area1)) {
            tv_location.setText(area1);
            SharedPreferencesUtils.saveString(MyApplication.getInstance().getApplicationContext(), "areaId", areaId);
            SharedPreferencesUtils.saveString(MyApplication.getInstance().getApplicationContext(), "area", area1);
        }
    }



    /**
     * @param currPosition 选中的位置
     */
    private void setGroupCountryTabs(int currPosition) {
        for (int i = 0; i < mtablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mtablayout.getTabAt(i);
            if (tab != null) {
                if (i == currPosition) {
                    tab.setCustomView(fragmentPagerAdapter.getTabView(i, currPosition));
                } else {
                    tab.setCustomView(fragmentPagerAdapter.getTabView(i, -1));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only code 102 is handled. A denial shows a toast, and the spinner stays hidden because
        // startLocation is never called.
        switch (requestCode) {
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意权限，执行后续逻辑
                    startLocation();
                } else {
                    ToastUtil.show("获取定位权限被拒绝");
                }
                break;
            }
            default:
                break;
        }
    }
}
