/*
 * Shows one bookable photo-shoot item, fetched from the server by id, and lets the user choose a
 * payment option, a shooting date (with flights when the item includes them) and extra custom
 * products, then add it to the cart or place an order. initView reads the launch extras and binds
 * the views, addEvent wires pager scrolling and sharing, and initData requests "item/detail" and
 * fills the header, the three tabs and any preselected payment option. The choices are kept in
 * shared fields (paymentType, serisprice, diyprice, selectedIds, selectedDate,
 * photobaseDailyCountID, planeOrder), filled by the popup, the date callback and onActivityResult,
 * and read when the cart or order request is built. Buying and adding to the cart first check
 * login, then require a non-zero paymentType; when airTicketCount is non-zero, a flight record is
 * posted first and its id is passed on to the order request.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ImagePagerAdapter;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.bean.PlaneOrder;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.DateSelectListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.main.MTimerIndex;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.PlanePreviousOrderActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoDetailActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.ShareView;
import cn.com.zalrilia.lvpai.widget.stick.SimpleViewPagerIndicator;
import cn.com.zalrilia.lvpai.widget.stick.StickyNavLayout;

import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All taps on the selection rows, the address, the cart, buy and favourite buttons reach the
 * single onClick below, which dispatches on the view id.
 */
public class SeriesDetailActivityNew extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "SeriesDetailActivity";
    /**
     * Request codes for screens opened for a result; onActivityResult switches on them to resume
     * the action that was waiting for login, or to take back the product selection.
     */
    private final int LOGIN = 1;
    private final int PRO_SELECTED = 2;
    private final int DATE_SELECTED = 3;
    private final int LOGIN_SHOP = 4;
    private final int LOGIN_FAV = 5;
    private StickyNavLayout mScrollView;
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private String[] mTitles;
    private FragmentPagerAdapter mAdapter;
    private TabFragment[] mFragments;
    private MyTextView title;
    private MyTextView tvname;
    private MyTextView tvprice;
    private MyTextView tvpriceOriginal;
    private MyTextView tvsellcount;
    private MyTextView tvarea;
    private MyTextView tvstorename;
    private MyTextView tvaddress;
    private MyTextView tvdistance;
    private RelativeLayout addressLayout;
    private Button btnbuy;
    private Button ivbtn_share;
    private Button btnshop;
    private ImagePagerAdapter adapter;
    private AutoScrollViewPager viewPager;
    private String id;
    /**
     * Holds the most recent favourite-toggle task; each doAction call replaces it with a new task
     * that runs once.
     */
    private AsyncTask<String, String, Map<String, Object>> taskAction;
    private ImageButton btnBack;
    private Context context;
    private Map<String, Object> shareInfo;
    /**
     * The "results" map from item/detail; null until that request succeeds, and doShopping and
     * doBuy send nothing while it is null.
     */
    private Map<String, Object> dataMap;
    private List<String> urls;
    private String factoryID;
    private String photobaseID;
    private MyTextView ispost;
    private ImageButton btnGoTop;
    private RelativeLayout topLayout;
    private MTimerIndex timer;
    private RelativeLayout rl_layout;
    private String userTripID;
    private String adType;
    private String photobaseDailyCountID;
    private int pageType;
    private RelativeLayout rl_date_select;
    private RelativeLayout rl_pro_select;
    private RelativeLayout rl_paytype_select;
    private View layoutBottom;
    /**
     * 0 means no payment option chosen yet; the date row, the product row, buying and the cart all
     * stop on 0 and open the payment popup instead. Type 3 is the one that adds custom products
     * and their price.
     */
    private int paymentType = 0;
    private MyTextView tv_date_select;
    private MyTextView tv_date_str;
    private MyTextView tv_pro_select;
    private MyTextView tv_paytype_select;
    /**
     * Price of the confirmed payment option; the shown total is serisprice plus diyprice for type
     * 3, and serisprice alone otherwise.
     */
    private double serisprice;
    private TextView total_price;
    private List<Map<String, Object>> paymentInfo;
    private RadioGroup rdg_paytype;
    /**
     * Comma-joined album, frame and stage ids returned by DiyProductActivity; empty means no
     * custom products were chosen, and then no product ids are sent.
     */
    private String selectedIds = "";
    /**
     * Numeric form of selectedprice, added to serisprice in the totals.
     */
    private double diyprice;
    private ArrayList<Photo> mDatas = new ArrayList<>();
    private String selectedIdsAlbum;
    private String selectedIdsFrame;
    private String selectedIdsStage;
    private RadioButton tv_shootTye;
    /**
     * From the item detail: 0 keeps the custom-product row hidden, 1 lets it appear once
     * paymentType is 3.
     */
    private int shootType;
    private String selectedcount;
    private String selectedprice;
    private String selectedDate;
    /**
     * Set only by the date callback for items with flights; while it is null, onBuy refuses such
     * items, and once it is set the date row reopens the saved flight plan instead of the date
     * picker.
     */
    private PlaneOrder planeOrder;
    private LinearLayout ll_flight;
    /**
     * Non-zero when the item includes air tickets; this hides the cart button, changes the date
     * row prompt and makes onBuy post a flight record before the order.
     */
    private int airTicketCount;
    /**
     * Container for the outbound and return flight rows built in the date callback.
     */
    private LinearLayout ll_views;

    @Override
    protected int getContentViewId() {
        // Layout inflated for this screen.
        return R.layout.activity_series_detail_activity_new;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }


    @Override
    public void initView() {
        context = this;
        // Launch extras: id picks the item, userTripID is sent with the order, and selectedDate
        // and photobaseDailyCountID carry over a date already picked on the screen that opened
        // this one.
        id = getIntent().getStringExtra("id");
        userTripID = getIntent().getStringExtra("userTripID");
        selectedDate = getIntent().getStringExtra("selectedDate");
        photobaseDailyCountID = getIntent().getStringExtra("photobaseDailyCountID");
        adType = getIntent().getStringExtra("adType");
        String adValue = getIntent().getStringExtra("adValue");
        // A launch from an ad passes adValue; when it is non-empty it replaces id, so item/detail,
        // the favourite action and the order all use it.
        if (!StringUtils.isEmpty(adValue)) {
            id = adValue;
        }
        btnGoTop = (ImageButton) findViewById(R.id.btnGoTop);
        topLayout = (RelativeLayout) findViewById(R.id.top);
        // The top bar starts fully transparent; mutate() gives this view its own drawable state,
        // so the alpha change does not reach other views drawing the same resource.
        topLayout.getBackground().mutate().setAlpha(0);
        ivbtn_share = (Button) findViewById(R.id.ivbtn_share);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        mScrollView = (StickyNavLayout) findViewById(R.id.mScrollView);
        mScrollView.setRl_layout(topLayout, context, btnGoTop);
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        // Tapping a title moves the pager, and the page listener in addEvent moves the indicator
        // back as pages scroll, so both stay in step.
        mIndicator.setOnIndicatiorItemClickListener(new SimpleViewPagerIndicator.OnIndicatiorItemClickListener() {
            @Override
            public void onIndicatorItemClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        timer = (MTimerIndex) findViewById(R.id.ll_timer);
        // When the countdown runs out, the countdown text is swapped for a grey ended label, the
        // same label initData shows when the promotion has no time left.
        timer.setUpdateListener(new MTimerIndex.OnTimeOverListener() {
            @Override
            public void updateAfterTimeStop() {
                timer.setVisibility(View.VISIBLE);
                timer.tv_times_sale.setVisibility(View.GONE);
                timer.desc.setVisibility(View.VISIBLE);
                timer.setTextDesc("限时购已结束", Color.GRAY, 14);
            }
        });
        layoutBottom = findViewById(R.id.bottom);
        total_price = (TextView) findViewById(R.id.total_price);
        rl_date_select = (RelativeLayout) findViewById(R.id.rl_date_select);
        rl_paytype_select = (RelativeLayout) findViewById(R.id.rl_paytype_select);
        rl_pro_select = (RelativeLayout) findViewById(R.id.rl_pro_select);
        tv_date_select = (MyTextView) findViewById(R.id.tv_date_select);
        tv_date_str = (MyTextView) findViewById(R.id.tv_date_str);
        tv_paytype_select = (MyTextView) findViewById(R.id.tv_paytype_select);
        tv_pro_select = (MyTextView) findViewById(R.id.tv_pro_select);
        // The custom-product row starts hidden and disabled; it appears only once the item allows
        // it (shootType 1) and payment type 3 is in force.
        rl_pro_select.setEnabled(false);
        rl_pro_select.setVisibility(View.GONE);
        tv_pro_select.setTextColor(getResources().getColor(R.color.text_size));
        ispost = (MyTextView) findViewById(R.id.ispost);
        // A date carried in from the launching screen is shown at once; initData overwrites this
        // text when the detail arrives.
        if (!StringUtils.isEmpty(selectedDate)) {
            tv_date_select.setText("已选档期：" + selectedDate);
        }
        rl_date_select.setOnClickListener(this);
        rl_paytype_select.setOnClickListener(this);
        rl_pro_select.setOnClickListener(this);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        btnBack = (ImageButton) findViewById(R.id.ivbtn_back);
        btnBack.setImageResource(R.mipmap.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks for confirmation only when a date is selected, whether from the
                // launch extras or from the date callback; otherwise the screen closes at once.
                if (!StringUtils.isEmpty(selectedDate)) {
                    final MaterialDialog materialDialog = UIHelper.getMaterialDialog(context, "提示", "您确定要取消当前选择吗 ");
                    materialDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();
                            finish();
                        }
                    }, "确定");
                    materialDialog.show();
                } else {
                    finish();
                }
            }
        });
        title = (MyTextView) findViewById(R.id.title);
        tvname = (MyTextView) findViewById(R.id.name);
        tvprice = (MyTextView) findViewById(R.id.price);
        tvpriceOriginal = (MyTextView) findViewById(R.id.priceOriginal);
        tvsellcount = (MyTextView) findViewById(R.id.sellcount);
        tvarea = (MyTextView) findViewById(R.id.area);
        tvstorename = (MyTextView) findViewById(R.id.store_name);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        tvaddress = (MyTextView) findViewById(R.id.address);
        tvdistance = (MyTextView) findViewById(R.id.distance);
        btnshop = (Button) findViewById(R.id.shopping);
        // Hidden until the detail response shows airTicketCount is 0.
        btnshop.setVisibility(View.GONE);
        btnbuy = (Button) findViewById(R.id.buy);
        ll_views = (LinearLayout) findViewById(R.id.ll_views);
    }


    @Override
    public void addEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the swipe progress to the indicator so its underline follows the finger
                // rather than jumping on page change.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //分享
        ivbtn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the detail response has supplied a non-empty shareInfo map;
                // each tap builds a new share view from its title, content, url and img entries.
                if (shareInfo != null && shareInfo.size() > 0) {
                    ShareView shareView = new ShareView(SeriesDetailActivityNew.this);
                    shareView.setTitle(StringUtils.toString(shareInfo.get("title")));
                    shareView.setContent(StringUtils.toString(shareInfo.get("content")));
                    shareView.setTargetUrl(StringUtils.toString(shareInfo.get("url")));
                    shareView.setTargetImg(StringUtils.toString(shareInfo.get("img")));
                    shareView.show();
                }
            }
        });
    }

    @Override
    public void initData() {
        // One tab per title; onSuccess fills fragment slots 0, 1 and 2, so the title array sets
        // the count and these three slots hold the content.
        mTitles = getResources().getStringArray(R.array.series_detail_arr);
        mFragments = new TabFragment[mTitles.length];
        mIndicator.setTitles(mTitles);
        // The adapter hands out the prebuilt fragments; it is attached to the pager only in
        // onSuccess, after the array has been filled.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };

        // The route goes in the "r" key together with the item id; the listener fills the whole
        // screen from the response.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("r", "item/detail");
        data.put("id", id);
        requestData(data, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                try {
                    // The whole fill runs in one try block, so a failed cast or lookup stops at
                    // that point, leaves the remaining views as they were, and only prints the
                    // stack trace.
                    dataMap = (Map<String, Object>) map.get("results");
                    if (dataMap != null) {
                        ispost.setText(StringUtils.toString(dataMap.get("freeLabel")));
                        String sharestr = StringUtils.toString(dataMap.get("shareInfo"));
                        // shareInfo is taken only when its string form is non-empty; otherwise it
                        // stays null and the share button does nothing.
                        if (sharestr.length() > 0) {
                            shareInfo = (Map<String, Object>) dataMap.get("shareInfo");
                        }
                        // A missing photobaseIDLocal counts as no selectable airports.
                        Map<String, Object> photobaseLocal = (Map<String, Object>) dataMap.get("photobaseIDLocal");
                        int airport = photobaseLocal != null ? StringUtils.toInt(photobaseLocal.get("flightAirportCount")) : 0;
                        airTicketCount = StringUtils.toInt(dataMap.get("airTicketCount"));
                        // Both counts must be positive for the trip wording: for example
                        // airTicketCount 2 and flightAirportCount 3 give "选择：档期 行程 " and
                        // "（3个可选城市）"; any zero gives the plain date prompt and clears the city
                        // note.
                        if (airTicketCount > 0 && airport > 0) {
                            tv_date_select.setText("选择：档期 行程 ");
                            tv_date_str.setText("（" + airport + "个可选城市）");
                        } else {
                            tv_date_select.setText("选择：“拍摄档期”");
                            tv_date_str.setText("");
                        }
                        pageType = StringUtils.toInt(dataMap.get("pageType"));
                        if (pageType == 2) {//限时购
                            // startTimes treats this value as a number of seconds to split into
                            // days, hours, minutes and seconds; 0 or less shows the ended label
                            // instead of a countdown.
                            long times = StringUtils.toLong(dataMap.get("promotionEndTimestamp"));
                            if (times > 0) {
                                timer.setVisibility(View.VISIBLE);
                                startTimes(times);
                            } else {
                                timer.setVisibility(View.VISIBLE);
                                timer.tv_times_sale.setVisibility(View.GONE);
                                timer.desc.setVisibility(View.VISIBLE);
                                timer.setTextDesc("限时购已结束", Color.GRAY, 14);
                            }
                        }
                        // Items with flights cannot go to the cart; the cart button is shown only
                        // when airTicketCount is 0.
                        if (airTicketCount != 0) {
                            btnshop.setVisibility(View.GONE);   //购物车
                        } else {
                            btnshop.setVisibility(View.VISIBLE);
                        }
                        photobaseID = StringUtils.toString(dataMap.get("photobaseID"));
                        // The favourite button's selected state mirrors isCollect == 1 and is
                        // later updated from the toggle response.
                        findViewById(R.id.btn_fav).setSelected(StringUtils.toInt(dataMap.get("isCollect")) == 1);
                        // Concatenation turns a missing factoryID into the text "null"; the value
                        // is handed to DiyProductActivity when custom products are picked.
                        factoryID = dataMap.get("factoryID") + "";
                        urls = (List<String>) dataMap.get("photosLocal");
                        // The image list is replaced only when it is non-empty; the 2000 ms
                        // auto-scroll interval is set only when there is more than one image, the
                        // same condition onResume and onPause use to start and stop scrolling.
                        if (urls != null && urls.size() > 0) {
                            adapter.setData(urls);
                            if (urls.size() > 1)
                                viewPager.setInterval(2000);
                        }
                        adapter.notifyDataSetChanged();
                        title.setText(dataMap.get("itemName") + "");
                        tvname.setText(dataMap.get("itemName") + "");
                        tvprice.setText("￥" + dataMap.get("price"));
                        tvpriceOriginal.setText("￥" + dataMap.get("priceOriginal"));
                        // setFlags replaces the paint's whole flag set with strike-through, which
                        // is why anti-aliasing has to be switched back on afterwards.
                        tvpriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        // 设置中划线并加清晰
                        tvpriceOriginal.getPaint().setAntiAlias(true);
                        tvprice.setTypeface(Typeface.DEFAULT);
                        tvsellcount.setText(dataMap.get("sellCount") + "人付款");
                        /************************
                         * 产品列表
                         */
                        List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("itemFactoryGoodsList");
                        // mDatas is refilled only from a non-empty list; with no list it keeps its
                        // earlier contents, which are empty on first load, and it goes to the
                        // third tab.
                        if (list != null && list.size() > 0) {
                            mDatas.clear();
                            mDatas.addAll(new Photo().parseDataSpecial(list));
                        }
                        String ss = "";
                        String st = "";
                        // The photobase map read again for the address block and the province and
                        // city; when it is missing, ss and st stay empty and the address views
                        // keep their layout text.
                        Map<String, Object> addres = (Map<String, Object>) dataMap.get("photobaseIDLocal");
                        if (addres != null) {
                            tvarea.setText(addres.get("areaMainLocal") + "");
                            tvstorename.setText(addres.get("storename") + "");
                            tvaddress.setText(addres.get("address") + "");
                            ss = StringUtils.toString(addres.get("areaMainLocal"));//获取省
                            st = StringUtils.toString(addres.get("areaSecondLocal"));//获取市
                        }
                        // Builds the three tabs: 0 from the content text, 1 from province, city,
                        // clothing, styles, photo type, scene and original price, 2 from the photo
                        // count and the product list; map values joined with "" become the text
                        // "null" when missing.
                        mFragments[0] = TabFragment.newInstance(dataMap.get("contentLocal") + "", 0);
                        mFragments[1] = TabFragment.newInstance(ss, st, dataMap.get("clothingLocal") + "", dataMap.get("photoStyles") + "", dataMap.get("photoType") + "", dataMap.get("sceneLocal") + "", dataMap.get("priceOriginal") + "", 1);
                        mFragments[2] = TabFragment.newInstance(dataMap.get("photoMaxLocal") + "", mDatas, 2);
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setCurrentItem(0);
                        // Address, cart and buy listeners are attached only here, so taps on them
                        // before a successful detail response do nothing.
                        addressLayout.setOnClickListener(SeriesDetailActivityNew.this);
                        btnshop.setOnClickListener(SeriesDetailActivityNew.this);
                        btnbuy.setOnClickListener(SeriesDetailActivityNew.this);
                        paymentInfo = (List<Map<String, Object>>) dataMap.get("paymentInfo");
                        // A single payment option is preselected: for example one entry with
                        // paymentType 3 and price 1999 sets the tag "3", serisprice 1999.0 and
                        // total "￥ 1999.0" (diyprice still 0.0). With several options, paymentType
                        // stays 0 until the user confirms one in the popup.
                        if (paymentInfo != null && paymentInfo.size() == 1) {
                            paymentType = StringUtils.toInt(paymentInfo.get(0).get("paymentType"));
                            // The tag records the confirmed type; showPopupWindow checks it to
                            // decide which radio button to pre-check instead of using the server's
                            // "selected" flag.
                            tv_paytype_select.setTag(paymentType + "");
                            tv_paytype_select.setText("已选付款类型：" + StringUtils.toString(paymentInfo.get(0).get("payName")) + " " + StringUtils.toString(paymentInfo.get(0).get("price")) + "元");
                            serisprice = StringUtils.toDouble(paymentInfo.get(0).get("price"));
                            if (paymentType == 3) {
                                total_price.setText("￥ " + (serisprice + diyprice));
                            } else {
                                total_price.setText("￥ " + serisprice);
                            }
                        }
                        // Only two cases change the product row: shootType 0 hides it, shootType 1
                        // with type 3 shows it; any other combination leaves the state set in
                        // initView.
                        shootType = StringUtils.toInt(dataMap.get("shootType"));
                        if (shootType == 0) {//不支持精修
                            rl_pro_select.setEnabled(false);
                            rl_pro_select.setVisibility(View.GONE);
                            tv_pro_select.setTextColor(getResources().getColor(R.color.text_size));
                        } else if (shootType == 1 && paymentType == 3) {
                            rl_pro_select.setEnabled(true);
                            rl_pro_select.setVisibility(View.VISIBLE);
                            tv_pro_select.setTextColor(getResources().getColor(R.color.title_color));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                // The progress indicator is dismissed here whatever the outcome; a failure leaves
                // the screen empty and shows no message.
                dismissProgress();
            }
        }, true, 1);
    }

    // 创建付款类型选择弹窗
    private void showPopupWindow() {
        // The sticky layout stops scrolling while the popup is open; the dismiss listener turns it
        // back on, and both the OK and close buttons dismiss.
        mScrollView.setIsCanScrolled(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pay_type, null);
        ViewHolder holder = new ViewHolder(contentView);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setBackgroundColorResId(R.color.transparent)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        mScrollView.setIsCanScrolled(true);
                    }
                })
                .setContentHeight(-2)
                .create();
        dialog.show();
        // The shoot-type label starts hidden and is shown only while a checked option's
        // paymentType is neither "1" nor "2".
        tv_shootTye = (RadioButton) contentView.findViewById(R.id.tv_shootTye);
        tv_shootTye.setVisibility(View.GONE);
        // Opening the popup also re-syncs the product row with the current shootType and confirmed
        // paymentType.
        if (shootType == 1) {
            tv_shootTye.setText("支持精修");
            if (paymentType == 3) {
                rl_pro_select.setEnabled(true);
                rl_pro_select.setVisibility(View.VISIBLE);
                tv_pro_select.setTextColor(getResources().getColor(R.color.title_color));
            } else {
                rl_pro_select.setVisibility(View.GONE);
                rl_pro_select.setEnabled(false);
            }
        } else {
            tv_shootTye.setText("不支持精修");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        rdg_paytype = (RadioGroup) contentView.findViewById(R.id.rdg_paytype);
        final TextView tv_price = (TextView) contentView.findViewById(R.id.tv_price);
        final TextView tv_selected = (TextView) contentView.findViewById(R.id.tv_selected);
        if (paymentInfo != null && paymentInfo.size() > 0) {
            for (int i = 0; i < paymentInfo.size(); i++) {
                Map<String, Object> item = paymentInfo.get(i);
                RadioButton rdo = (RadioButton) inflater.inflate(R.layout.item_rdo, null);
                // Radio ids are the list index plus 100, so subtracting 100 from an id or
                // checkedId finds the matching paymentInfo entry: the third option gets id 102 and
                // maps back to index 2.
                rdo.setId(i + 100);
                rdo.setText(item.get("payName") + "");
                rdo.setTag(item.get("paymentType") + "");
                final String selected = item.get("selected") + "";
                // Before any confirmation, the entry the server marks selected "1" is pre-checked;
                // after one, the entry whose paymentType matches the confirmed tag is.
                // Pre-checking only updates the popup's preview and does not change paymentType.
                if (tv_paytype_select.getTag() == null) {
                    if (!StringUtils.isEmpty(selected) && selected.equals("1")) {
                        rdo.setChecked(true);
                        rdo.setTextColor(Color.WHITE);
                        tv_price.setText("￥" + item.get("price"));
                        tv_selected.setText("已选：“" + item.get("payName") + "”");
                    }
                } else {
                    String tv_type = tv_paytype_select.getTag().toString();
                    if (tv_type.equals(rdo.getTag().toString())) {
                        rdo.setChecked(true);
                        rdo.setTextColor(Color.WHITE);
                        tv_price.setText("￥" + paymentInfo.get(rdo.getId() - 100).get("price"));
                        tv_selected.setText("已选：“" + paymentInfo.get(rdo.getId() - 100).get("payName") + "”");

                        // This local paymentType is the entry's string form and hides the field of
                        // the same name only inside this block.
                        String paymentType = paymentInfo.get(rdo.getId() - 100).get("paymentType") + "";

                        if (paymentType.equals("1") || paymentType.equals("2")) {
                            tv_shootTye.setVisibility(View.GONE);
                        } else {
                            tv_shootTye.setVisibility(View.VISIBLE);
                        }
                    }
                }
                rdg_paytype.addView(rdo);
            }
        }


        ImageView mImageView = (ImageView) contentView.findViewById(R.id.mImageView);
        if (urls != null && urls.size() > 0) {
            // The first carousel image is used as the popup thumbnail when there is one.
            UIHelper.setImageView(urls.get(0), mImageView, R.drawable.default_img);
        }
        // Registered after the initial checks, so it fires only on user changes: it refreshes the
        // preview price and label, turns the checked option white and the others black2, and
        // toggles the shoot-type label.
        rdg_paytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rdo = (RadioButton) group.getChildAt(i);
                    if (rdo.getId() == checkedId) {
                        tv_price.setText("￥" + paymentInfo.get(checkedId - 100).get("price"));
                        tv_selected.setText("已选：“" + paymentInfo.get(checkedId - 100).get("payName") + "”");
                        rdo.setTextColor(Color.WHITE);
                        String paymentType = paymentInfo.get(checkedId - 100).get("paymentType") + "";
                        if (paymentType.equals("1") || paymentType.equals("2")) {
                            tv_shootTye.setVisibility(View.GONE);
                        } else {
                            tv_shootTye.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rdo.setTextColor(getResources().getColor(R.color.black2));
                    }
                }
            }
        });
        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK with nothing checked does nothing and leaves the popup open.
                int checkedId = rdg_paytype.getCheckedRadioButtonId();
                RadioButton rdo = (RadioButton) rdg_paytype.findViewById(checkedId);
                if (rdo != null) {
                    // The confirmed type comes from the radio tag; "1" or "2" hides the product
                    // row, and any other type shows it only when shootType is 1.
                    paymentType = Integer.parseInt(rdo.getTag().toString());
                    if (rdo.getTag().toString().equals("1") || rdo.getTag().toString().equals("2")) {//不支持精修
                        rl_pro_select.setEnabled(false);
                        rl_pro_select.setVisibility(View.GONE);
                        tv_pro_select.setTextColor(getResources().getColor(R.color.text_size));
                    } else {
                        if (shootType == 1) {
                            rl_pro_select.setEnabled(true);
                            rl_pro_select.setVisibility(View.VISIBLE);
                            tv_pro_select.setTextColor(getResources().getColor(R.color.title_color));
                        }
                    }
                    tv_price.setText("￥" + paymentInfo.get(checkedId - 100).get("price"));
                    tv_selected.setText("已选：“" + paymentInfo.get(checkedId - 100).get("payName") + "”");
                    rdo.setTextColor(Color.WHITE);
                    // The tag saved here is what the next opening of the popup uses to pre-check
                    // this option.
                    tv_paytype_select.setTag(rdo.getTag().toString());
                    tv_paytype_select.setText("已选付款类型：" + rdo.getText().toString() + " " + paymentInfo.get(checkedId - 100).get("price") + "元");
                    serisprice = StringUtils.toDouble(paymentInfo.get(checkedId - 100).get("price"));

                    // Totals come from the stored serisprice and diyprice: with price 1000 and
                    // products 200, type 3 shows "￥ 1200.0" and type 1 shows "￥ 1000.0"; the
                    // product selection itself stays stored either way.
                    if (paymentType == 3) {
                        total_price.setText("￥ " + (serisprice + diyprice));
                    } else {
                        total_price.setText("￥ " + serisprice);
                    }
                    dialog.dismiss();
                }
            }
        });
        ImageButton btn_close = (ImageButton) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Splits a seconds count with integer arithmetic: 90061 gives day 1, hour 1 (25 - 24), minute
     * 1 (1501 - 1440 - 60) and second 1, then starts the countdown. Any exception is swallowed and
     * no countdown starts.
     */
    private void startTimes(long times) {
        try {
            int day = (int) (times / 24 / 60 / 60);
            int hour = (int) (times / 60 / 60 - day * 24);
            int minute = (int) (times / 60 - day * 24 * 60 - hour * 60);
            int second = (int) (times - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);

            timer.setDayAndTime(day, hour, minute, second);
            timer.start();
        } catch (Exception e) {
        }
    }

    public void onComment(View view) {
        // Returns the sticky layout to the top.
        mScrollView.scrollTo(0, 0);
    }

    public void onFav(View view) {
        checkLogin();
    }

    public void onBuy() {
        // Items with flights need a flight plan from the date callback; without one only a toast
        // is shown. Without flights, the order is posted at once with no flight record id, and
        // doBuy's onCompleted dismisses the progress.
        if (airTicketCount != 0) { //含机票
            if (planeOrder == null) {
                ToastUtil.show("选择：档期 行程");
            } else {
                doAddPlaneFlight();
            }
        } else {
            showProgress();
            doBuy("");
        }
    }

    /**
     * Posts the flight record for the chosen date and then chains into doBuy. Passenger ids are
     * comma-joined with no trailing comma: ids 7 and 9 give "7,9".
     */
    private void doAddPlaneFlight() {
        String passengersId = "";
        if (planeOrder != null && planeOrder.getmSelectedModel() != null && planeOrder.getmSelectedModel().size() > 0) {
            for (int i = 0; i < planeOrder.getmSelectedModel().size(); i++) {
                passengersId += planeOrder.getmSelectedModel().get(i).getId();
                if (i < (planeOrder.getmSelectedModel().size() - 1)) {
                    passengersId += ",";
                }
            }

        }
        Map<String, Object> data = new HashMap<>();
        data.put("r", "orderDetailFlight/add");

        // The date and daily-count id come from the flight-plan bean in the date callback.
        data.put("photobaseDailyCountID", photobaseDailyCountID);//拍摄档期ID
        data.put("photoDate", selectedDate);//拍摄档期
        data.put("departureDateTime", planeOrder.getBeginTime());//去程时间
        data.put("departureAirportCodeID", planeOrder.getBeginAirport().getId());//去程机场码ID
        data.put("departureFlightNo", planeOrder.getBeginFlightNum());//去程航班号
        data.put("arriveDateTime", planeOrder.getBackTime());//返程时间
        data.put("arriveAirportCodeID", planeOrder.getBackAirport().getId());//返程机场码ID
        data.put("arriveFlightNo", planeOrder.getBackFlightNum());//返程航班号
        data.put("passengersIDs", passengersId);//乘机人ID
        data.put("contactPerson", planeOrder.getName());//联系人
        data.put("contactPhone", planeOrder.getPhone());//联系电话
        data.put("photobaseID", photobaseID);//影像基地ID
        data.put("itemID", id);//服务ID
        data.put("notes", planeOrder.getRemark());
        // Progress stays up across both requests: onCompleted is left empty so the chained doBuy
        // can dismiss it, while every path here that does not reach doBuy dismisses it itself.
        showProgress();
        requestData(data, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                try {
                    Map<String, Object> results = (Map<String, Object>) map.get("results");
                    String id = StringUtils.toString(results.get("id"));
                    // Only a non-empty id other than "0" counts as a created flight record and is
                    // sent as orderDetailFlightID.
                    if (!StringUtils.isEmpty(id) && !id.equals("0")) {
                        doBuy(id);
                    } else {
                        dismissProgress();
                    }
                } catch (Exception e) {
                    dismissProgress();
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
                dismissProgress();
            }

            @Override
            public void onCompleted() {
            }
        }, false, 0);
    }

    /**
     * Posts "shoppingcart/add" for the loaded item; the date and daily-count id are sent only when
     * set, and a success only shows a toast.
     */
    private void doShopping() {
        if (dataMap != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("r", "shoppingcart/add");
            data.put("itemID", dataMap.get("id") + "");
            if (!StringUtils.isEmpty(selectedDate)) {
                data.put("photoDate", StringUtils.toString(selectedDate));//档期
            }
            data.put("paymentType", paymentType);
            if (!StringUtils.isEmpty(photobaseDailyCountID)) {
                data.put("photobaseDailyCountID", StringUtils.toString(photobaseDailyCountID));//拍摄档期ID
            }
            // The custom-product price counts only for type 3 with products chosen: serisprice
            // 1000 and diyprice 200 send totalPrice 1200.0 with the ids; otherwise 1000.0 is sent
            // alone.
            if (paymentType == 3) {
                if (!StringUtils.isEmpty(selectedIds)) {
                    data.put("totalPrice", serisprice + diyprice);
                    data.put("factoryGoodsIDs", selectedIds);//定制产品，逗号分隔
                } else {
                    data.put("totalPrice", serisprice);
                }
            } else {
                data.put("totalPrice", serisprice);
            }

            requestData(data, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    ToastUtil.show(context, "加入购物车成功");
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
    }

    /**
     * Posts "orderdetail/add" using lower-case keys itemid and photodate; an empty
     * orderDetailFlightID is left out, so plain items carry no flight link.
     */
    private void doBuy(String orderDetailFlightID) {
        if (dataMap != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("r", "orderdetail/add");
            data.put("itemid", dataMap.get("id") + "");
            if (!StringUtils.isEmpty(selectedDate)) {
                data.put("photodate", StringUtils.toString(selectedDate));//档期
            }
            data.put("paymentType", paymentType);
            if (!StringUtils.isEmpty(photobaseDailyCountID)) {
                data.put("photobaseDailyCountID", StringUtils.toString(photobaseDailyCountID));//拍摄档期ID
            }
            // Custom products and their price string are sent only for type 3 with ids chosen; no
            // total price is sent in this request.
            if (paymentType == 3) {
                if (!StringUtils.isEmpty(selectedIds)) {
                    data.put("factoryGoodsIDs", selectedIds);//定制产品，逗号分隔
                    data.put("factoryGoodsTotalPrice", selectedprice);//精修价格
                }
            }
            if (!StringUtils.isEmpty(userTripID)) {
                data.put("userTripID", userTripID);//行程
            }
            if (!StringUtils.isEmpty(orderDetailFlightID)) {
                data.put("orderDetailFlightID", orderDetailFlightID);//行程ID
            }
            requestData(data, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    Map<String, Object> orderdetail = (Map<String, Object>) map.get("results");
                    Map<String, Object> extraInfo = (Map<String, Object>) map.get("extraInfo");
                    // The order detail screen opens only when extraInfo is non-empty; it receives
                    // the addTips text and the new order id. Otherwise the screen stays open with
                    // no message.
                    if (extraInfo != null && extraInfo.size() > 0) {
                        String msg = StringUtils.toString(extraInfo.get("addTips"));
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", msg);
                        bundle.putString("id", StringUtils.toString(orderdetail.get("id")));
                        UIHelper.startActivity(context, OrderDetailActivity.class, bundle);
                    }
                }

                @Override
                public void onFail(Map<String, Object> result) {

                }

                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            }, false, 0);
        }
    }

    /**
     * 判断是否已登录
     *
     * @return
     */
    private boolean checkLogin() {
        // Login counts as present whenever stored login info is non-null.
        return UserInfoUtils.getLoginInfo(this) != null ? true : false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll runs only with more than one image, matching the interval set in initData.
        if (urls != null && urls.size() > 1)
            viewPager.startAutoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (urls != null && urls.size() > 1)
            viewPager.stopAutoScroll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled login or product selection changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN: {
                    // A successful login goes on with what the button that opened it does.
                    if (validateSelected()) {
                        onBuy();
                    }
                    break;
                }
                case LOGIN_SHOP:
                    if (validateSelected()) {
                        doShopping();
                    }
                    break;
                // After login, the favourite toggle runs as it does from the button.
                case LOGIN_FAV:
                    doAction("2", "5");
                    break;
                // Joins the three id lists with commas only between non-empty parts: album "1,2",
                // frame empty and stage "5" give "1,2,5".
                case PRO_SELECTED: {
                    selectedIdsAlbum = StringUtils.toString(data.getStringExtra("selectedIdsAlbum"));
                    selectedIdsFrame = StringUtils.toString(data.getStringExtra("selectedIdsFrame"));
                    selectedIdsStage = StringUtils.toString(data.getStringExtra("selectedIdsStage"));
                    selectedIds = "";
                    if (!StringUtils.isEmpty(selectedIdsAlbum)) {
                        selectedIds += selectedIdsAlbum;
                    }
                    if (!StringUtils.isEmpty(selectedIdsFrame)) {
                        if (!StringUtils.isEmpty(selectedIds)) {
                            selectedIds += ",";
                        }
                        selectedIds += selectedIdsFrame;
                    }
                    if (!StringUtils.isEmpty(selectedIdsStage)) {
                        if (!StringUtils.isEmpty(selectedIds)) {
                            selectedIds += ",";
                        }
                        selectedIds += selectedIdsStage;
                    }
                    //个数
                    selectedcount = data.getStringExtra("selectedcount");
                    // The price string is kept for the order's factoryGoodsTotalPrice and for
                    // reopening the screen; its numeric form becomes diyprice. This total always
                    // adds diyprice, as the row that opens the screen is shown only for type 3.
                    selectedprice = data.getStringExtra("selectedprice");
                    tv_pro_select.setText("已选 " + selectedcount + " 件，共计 " + selectedprice + " 元");
                    diyprice = StringUtils.toDouble(selectedprice);

                    total_price.setText("￥ " + (serisprice + diyprice));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One bundle per tap, filled only by the case that needs it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_fav:
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    UIHelper.startActivityForResult(this, LoginActivity.class, LOGIN_FAV);
                } else {
                    doAction("2", "5");
                }
                break;
            case R.id.rl_paytype_select://付款类型
                showPopupWindow();
                break;
            case R.id.rl_date_select://拍摄档期
                // The date row needs a confirmed payment type first; performClick opens the
                // payment popup through the same onClick.
                if (paymentType == 0) {
                    ToastUtil.show(context, "请先选择付款类型");
                    rl_paytype_select.performClick();
                } else {
                    // With a flight plan already chosen, the row opens the saved plan screen with
                    // every stored field; this uses startActivity, so nothing comes back through
                    // onActivityResult.
                    if (planeOrder != null) {
                        bundle.putSerializable("beiginDay", planeOrder.getBeginDay());
                        bundle.putSerializable("backDay", planeOrder.getBackDay());
                        bundle.putString("beginTime", planeOrder.getBeginTime());
                        bundle.putString("backTime", planeOrder.getBackTime());
                        bundle.putSerializable("orderDay", planeOrder.getOrderDay());
                        bundle.putString("beginFlightNum", planeOrder.getBeginFlightNum());
                        bundle.putString("backFlightNum", planeOrder.getBackFlightNum());
                        bundle.putInt("pageType", pageType);
                        bundle.putString("paymentType", paymentType + "");
                        bundle.putString("selectedDate", selectedDate);
                        bundle.putString("photobaseID", photobaseID);
                        bundle.putString("itemID", id);
                        bundle.putString("contactor", planeOrder.getName());
                        bundle.putString("phone", planeOrder.getPhone());
                        bundle.putString("remark", planeOrder.getRemark());
                        bundle.putSerializable("begin_airport", planeOrder.getBeginAirport());
                        bundle.putSerializable("end_airport", planeOrder.getBackAirport());
                        bundle.putParcelableArrayList("plane_passengers", planeOrder.getmSelectedModel());
                        UIHelper.startActivity(context, PlanePreviousOrderActivity.class, "PLANE_ORDER_ACTION", bundle);
                    } else {
                        // With no plan yet, opens the date picker with the flight count, payment
                        // type and current date; the result arrives through the callback below.
                        DateSelectListener.openDateSelected(this, airTicketCount, paymentType, selectedDate, photobaseID, dataMap.get("id") + "",
                                new DateSelectListener.OnSelectedAllInfoListener() {
                                    @Override
                                    public void onSelectedAllInfo(int pageType, PlaneOrder bean, String selectedDate, String dailyCountID) {
                                        if (airTicketCount != 0 && bean == null) return;// 取消 brings no plan: the screen stays as it was.
                                        // Old flight rows are removed before rebuilding, so
                                        // choosing again does not stack rows.
                                        ll_views.removeAllViews();
                                        if (airTicketCount != 0) {//含机票
                                            ll_views.setVisibility(View.VISIBLE);
                                            // Two rows are built: outbound shows the begin time
                                            // and goes begin airport to back airport, return shows
                                            // the back time and goes back airport to begin
                                            // airport; times are reformatted from "yyyy-MM-dd
                                            // HH:mm:ss" to "MM月dd日 HH:mm".
                                            View v2 = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
                                            ll_views.addView(v2);//去
                                            TextView tv_gotype = (TextView) v2.findViewById(R.id.tv_type);
                                            tv_gotype.setText("去");
                                            tv_gotype.setTextColor(getResources().getColor(R.color.plane_go));
                                            TextViewUtils.setTextViewText(
                                                    v2,
                                                    new int[]{R.id.tv_time, R.id.tv_begin_address, R.id.tv_end_address},
                                                    new Object[]{
                                                            CalendarUtils.getTime(bean.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"),
                                                            StringUtils.toString(bean.getBeginAirport().getAirportName()),
                                                            StringUtils.toString(bean.getBackAirport().getAirportName())
                                                    }
                                            );
                                            View v3 = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
                                            ll_views.addView(v3);//回
                                            TextView tv_backtype = (TextView) v3.findViewById(R.id.tv_type);
                                            tv_backtype.setText("返");
                                            tv_backtype.setTextColor(getResources().getColor(R.color.plane_back));
                                            TextViewUtils.setTextViewText(
                                                    v3,
                                                    new int[]{R.id.tv_time, R.id.tv_begin_address, R.id.tv_end_address},
                                                    new Object[]{
                                                            CalendarUtils.getTime(bean.getBackTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"),
                                                            StringUtils.toString(bean.getBackAirport().getAirportName()),
                                                            StringUtils.toString(bean.getBeginAirport().getAirportName())
                                                    }
                                            );

                                            // The plan, date and daily-count id all come from the
                                            // bean's order day, so onBuy and doAddPlaneFlight see
                                            // one consistent selection.
                                            planeOrder = bean;
                                            tv_date_select.setText("已选档期：" + bean.getOrderDay().getDayStr());
                                            SeriesDetailActivityNew.this.selectedDate = bean.getOrderDay().getDayStr();
                                            SeriesDetailActivityNew.this.photobaseDailyCountID = bean.getOrderDay().getId();
                                        } else {
                                            ll_views.setVisibility(View.GONE);
                                            // Without flights, the date and daily-count id come
                                            // straight from the callback; an empty date restores
                                            // the plain prompt.
                                            SeriesDetailActivityNew.this.selectedDate = selectedDate;
                                            SeriesDetailActivityNew.this.photobaseDailyCountID = dailyCountID;
                                            if (!StringUtils.isEmpty(selectedDate)) {
                                                tv_date_select.setText("已选档期：" + selectedDate);
                                            } else {
                                                tv_date_select.setText("选择：“拍摄档期”");
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.rl_pro_select: //精修
                // Same payment-type guard as the date row; earlier product choices are passed
                // along, and the new choice returns as PRO_SELECTED.
                if (paymentType == 0) {
                    ToastUtil.show(context, "请先选择付款类型");
                    rl_paytype_select.performClick();
                } else {
                    bundle.putString("factoryID", factoryID);
                    bundle.putString("selectedIdsAlbum", selectedIdsAlbum);
                    bundle.putString("selectedIdsFrame", selectedIdsFrame);
                    bundle.putString("selectedIdsStage", selectedIdsStage);
                    bundle.putString("selectedcount", selectedcount);
                    bundle.putString("selectedprice", selectedprice);
                    UIHelper.startActivityForResultWithBundle(this, DiyProductActivity.class, "selectpro", PRO_SELECTED, bundle);
                }
                break;
            case R.id.address_layout: { //影像基地
                // Safe to read dataMap here because this listener is attached only after the
                // detail loaded; it sends the photobase id to the site screen.
                bundle.putString("baseid", StringUtils.toString(((Map<String, Object>) dataMap.get("photobaseIDLocal")).get("id")));
                UIHelper.startActivity(context, BaseSiteInfoDetailActivity.class, bundle);
            }
            break;
            case R.id.shopping: //购物车
                // When not logged in, the cart add waits for the login result under LOGIN_SHOP;
                // the return skips the break.
                if (!checkLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_SHOP);
                    return;
                } else {
                    if (validateSelected()) {
                        doShopping();
                    }
                }
                break;
            case R.id.buy: //立即购买
                // When not logged in, buying waits for the login result under LOGIN, which resumes
                // through validateSelected and onBuy.
                if (!checkLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
                    return;
                } else {
                    if (validateSelected()) {
                        onBuy();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收藏
     *
     * @param actiontype 操作类型
     * @param targettype 目标类型
     */
    private void doAction(final String actiontype, final String targettype) {
        // Toggles the favourite through "userActionType/change" for the current item; a failure in
        // the background call is turned into an error map, so onPostExecute always gets a map to
        // read.
        taskAction = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "userActionType/change");
                map.put("type", actiontype);
                map.put("targetType", targettype);
                map.put("targetID", id);

                try {
                    return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    return ErrorToastUtils.errorString2map(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                String ss = "" + result.get("errorCode");
                // errorCode "0" means success; any other code shows the server's errorStr text.
                if ("0".equals(ss)) {
                    Map<String, Object> m = (Map<String, Object>) result.get("results");
                    String msg = StringUtils.toString(m.get("statusLabel"));
                    // Compares references; both callers pass the literal "2", and equal string
                    // literals are the same interned object, so this branch runs for them.
                    if (actiontype == "2") {
                        if (StringUtils.isEmpty(msg)) {
                            msg = "收藏成功";
                        }
                        ToastUtil.show(context, msg);
                        // The button state follows the returned status, and an empty statusLabel
                        // falls back to the default success text.
                        findViewById(R.id.btn_fav).setSelected(StringUtils.toInt(m.get("status")) == 1);
                    }
                } else {
                    ToastUtil.show(context, result.get("errorStr") + "");
                }
            }
        };
        taskAction.execute("");
    }

    private boolean validateSelected() {
        // A zero paymentType blocks buying and the cart: it shows a toast, opens the payment popup
        // and returns false.
        if (paymentType == 0) {
            ToastUtil.show(context, "请选择付款类型！");
            rl_paytype_select.performClick();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started by startTimes when the screen goes away.
        timer.stop();
    }

}
