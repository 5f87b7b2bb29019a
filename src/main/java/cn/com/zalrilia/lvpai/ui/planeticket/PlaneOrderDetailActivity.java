/*
 * Shows one plane ticket order, loaded again from the server each time the screen resumes.
 * loadData empties the dynamic containers, hides every action button and requests
 * "ticketOrder/orderDetail" for the id taken from the intent. Its success path fills in the
 * departure flight card, the passenger rows, the price totals with a per-passenger breakdown, and
 * then the action buttons chosen from the returned status codes. The fields results, orderNo and
 * refundTip are written by that load and read later by the click handlers. Two radio buttons
 * switch between the detail panel and the price panel, and cancelling calls
 * "ticketOrder/updateStatus" and then reloads.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.changeorder.ChangeOrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.refundorder.RefundOrderDetailActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneOrderDetailActivity extends AppBaseActivity {
    public static final String CANCEL_ACTION_STATUS = "3";
    @BindView(R.id.mScrollView)
    PullToRefreshScrollView mScrollView;
    @BindView(R.id.rdo_detail)
    RadioButton rdoDetail;
    @BindView(R.id.rdo_price)
    RadioButton rdoPrice;
    @BindView(R.id.ll_detail)
    LinearLayout ll_detail;
    @BindView(R.id.ll_price)
    LinearLayout ll_price;
    @BindView(R.id.ll_views)
    LinearLayout ll_views;
    @BindView(R.id.rl_history)
    RelativeLayout rl_history;
    @BindView(R.id.tv_order_status)
    TextView tv_order_status;
    @BindView(R.id.tv_createdTime)
    TextView tv_createdTime;
    @BindView(R.id.ll_passengers)
    LinearLayout ll_passengers;
    @BindView(R.id.tv_price_total)
    TextView tv_price_total;
    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.tv_peoplecount)
    TextView tv_peoplecount;
    @BindView(R.id.tv_pricesum)
    TextView tv_pricesum;
    @BindView(R.id.tv_servicesum)
    TextView tv_servicesum;
    @BindView(R.id.tv_taxsum)
    TextView tv_taxsum;
    @BindView(R.id.ll_price_detail)
    LinearLayout ll_price_detail;
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_pay)
    Button btn_pay;

    @BindView(R.id.ll_btn_do)
    LinearLayout ll_btn_do;
    @BindView(R.id.btn_change)
    Button btn_change;
    @BindView(R.id.btn_refund)
    Button btn_refund;
    /**
     * Confirmation message shown before a refund. It is filled from "confirmTitle" on each
     * successful load, and is empty until the first one.
     */
    private String refundTip = "";
    /**
     * The "results" map from the last successful detail response. setActionBtn reads it, and it is
     * null until a load succeeds.
     */
    private Map<String, Object> results;
    /**
     * Read from the "plane_order_id" intent extra. It is sent as "id" in the detail and cancel
     * requests and passed on to the pay, change and history screens.
     */
    private String orderId;
    /**
     * Set from "orderIDLabel" on each load. It is used in the header and passed to the history
     * screen, so it is null if history is opened before any load succeeds.
     */
    private String orderNo;

    @OnClick(R.id.btn_pay)
    public void doPay() {
        Bundle bundle = new Bundle();
        bundle.putString("plane_order_id", orderId);
        UIHelper.startActivity(mActivity, PlaneTicketPayActivity.class, "normal_pay", bundle);
    }

    @OnClick(R.id.btn_change)
    public void doChangeTicket(Button btn) {
        doBtnAction(btn, "ACTION_CHANGE_TICKET");
    }

    @OnClick(R.id.btn_refund)
    public void doRefundTicket(final Button btn) {
        UIHelper.showConfirm(mContext, refundTip, new UIHelper.onSureClickListener() {
            @Override
            public void onSureClick() {
                doBtnAction(btn, "ACTION_REFUND_TICKET");
            }
        });
    }

    @OnClick(R.id.btn_abandon)
    public void doAbandonTicket(Button btn) {
        doBtnAction(btn, "ACTION_ABANDON_TICKET");
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        // The layout must be set before ButterKnife.bind, because bind finds every annotated view
        // inside the content view.
        setContentView(R.layout.activity_plane_order_detail);
        ButterKnife.bind(this);
        initHeader(this, R.string.title_ticket_detail);

        // If the extra is missing, orderId stays null and the detail request is sent without a
        // usable id.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("plane_order_id");
        }
        // The screen opens on the detail tab, so the price panel starts hidden.
        ll_price.setVisibility(View.GONE);
        ll_views.removeAllViews();
    }

    /**
     * 添加事件
     */
    @Override
    public void addEvent() {
        // 返回按钮 点击事件
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A pull reloads with showAlert false, unlike the load on resume, which passes true.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData(false);
            }
        });
        rdoDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each listener unchecks the other radio button. That triggers the other listener
                // with isChecked false, which does nothing, so the two never call each other in a
                // loop.
                if (isChecked) {
                    ll_detail.setVisibility(View.VISIBLE);
                    ll_price.setVisibility(View.GONE);
                    rdoDetail.setTextColor(getResources().getColor(R.color.top_bg));
                    rdoPrice.setTextColor(getResources().getColor(R.color.white));
                    rdoPrice.setChecked(false);
                }
            }
        });
        rdoPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ll_detail.setVisibility(View.GONE);
                    ll_price.setVisibility(View.VISIBLE);
                    rdoDetail.setTextColor(getResources().getColor(R.color.white));
                    rdoPrice.setTextColor(getResources().getColor(R.color.top_bg));
                    rdoDetail.setChecked(false);
                }
            }
        });
        // Opens the order history with the order's id and number. orderNo is null until a load has
        // succeeded.
        rl_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ticketOrderID", orderId);
                bundle.putString("orderNo", orderNo);
                UIHelper.startActivity(mContext, PlaneOrderHistoryActivity.class, bundle);
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * Reloading on every resume means that coming back from the pay, change, refund or cancel
     * flows shows the order's current status and buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(true);
    }


    /**
     * Everything filled from a previous response is removed or hidden first. Without this, a
     * reload would add passenger rows, price rows and flight cards a second time and could leave
     * buttons showing that no longer apply. showAlert is passed on to requestDataWithRefresh.
     */
    private void loadData(boolean showAlert) {
        mScrollView.setVisibility(View.GONE);
        ll_views.removeAllViews();
        ll_passengers.removeAllViews();
        ll_price_detail.removeAllViews();

        ll_btn_do.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_change.setVisibility(View.GONE);
        btn_refund.setVisibility(View.GONE);

        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketOrder/orderDetail");
        params.put("id", orderId);
        requestDataWithRefresh(params, showAlert, new OnRefreshRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Content becomes visible on success. After a failed load, onRefreshCompleted shows
                // the emptied view again so it can still be pulled.
                mScrollView.setVisibility(View.VISIBLE);
                // Every later read in this method uses results, ticketFlightPriceInfo and the
                // departure flight map without a null check, so the response must contain them.
                results = (Map<String, Object>) result.get("results");
                refundTip = StringUtils.toString(results.get("confirmTitle"));
                orderNo = StringUtils.toString(results.get("orderIDLabel"));
                // Replaces the screen title with "订单号" followed by the order number.
                initHeader(mActivity, "订单号" + orderNo);
                Map<String, Object> ticketOrderLog = (Map<String, Object>) results.get("ticketOrderLog");
                // The status and creation time are only written when a log is present. Otherwise
                // these views keep whatever text they already had, since loadData does not clear
                // them.
                if (ticketOrderLog != null && ticketOrderLog.size() > 0) {
                    tv_order_status.setText(StringUtils.toString(ticketOrderLog.get("title")));
                    tv_createdTime.setText(StringUtils.toString(ticketOrderLog.get("createTimeValue")));
                }

                Map<String, Object> scheduleMap = (Map<String, Object>) results.get("departureFlight");
                // Only the departure flight is shown, as a single card labelled "去程".
                View viewTo = LayoutInflater.from(PlaneOrderDetailActivity.this).inflate(R.layout.item_creatorder_scheduleselected, null);
                ll_views.addView(viewTo);
                setTextViewData(viewTo, scheduleMap, "去程", R.drawable.tv_bg_radius_child);

                List<Map<String, Object>> listPassengers = (List<Map<String, Object>>) results.get("passengersList");

                addPassengers(listPassengers);

                Map<String, Object> ticketFlightPriceInfo = (Map<String, Object>) results.get("ticketFlightPriceInfo");
                // The same amountLabel value is shown in both the price panel total and the bottom
                // total.
                tv_price_total.setText(StringUtils.toString(results.get("amountLabel")));
                tv_total.setText(StringUtils.toString(results.get("amountLabel")));
                tv_peoplecount.setText(StringUtils.toString(results.get("countPassengerLabel")));
                tv_pricesum.setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(ticketFlightPriceInfo.get("totalOrderPrice")), 2));
                tv_servicesum.setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(ticketFlightPriceInfo.get("extraFeeTotalPrice")), 2));
                tv_taxsum.setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(ticketFlightPriceInfo.get("airportFeeTotalPrice")), 2));

                List<Map<String, Object>> passengersPriceList = (List<Map<String, Object>>) results.get("passengersPriceList");
                if (passengersPriceList != null && passengersPriceList.size() > 0) {
                    for (int i = 0; i < passengersPriceList.size(); i++) {
                        Map<String, Object> item = passengersPriceList.get(i);
                        View priceView = getLayoutInflater().inflate(R.layout.layout_price_detail_item, null);
                        // Each passenger's price is split into a ticket price, a base fee that is
                        // departureTax plus fuelTax, and an extra fee, and the row total is the
                        // sum of the three. For example, a ticketPrice of 1000, a departureTax of
                        // 50, a fuelTax of 20 and an extraFee of 10 give a base fee of 70 and a
                        // total of 1080, shown with a "￥" prefix.
                        double ticketPrice = StringUtils.toDouble(item.get("ticketPrice"));
                        double basefee = StringUtils.toDouble(item.get("departureTax")) + StringUtils.toDouble(item.get("fuelTax"));
                        double extraFee = StringUtils.toDouble(item.get("extraFee"));

                        ((TextView) priceView.findViewById(R.id.tv_user_type)).setText(StringUtils.toString(item.get("passengerTypeLabel")));
                        ((TextView) priceView.findViewById(R.id.tv_someprice)).setText(StringUtils.getSpannableString("￥" + StringUtils.toDecimal2String(ticketPrice + basefee + extraFee), 2));
                        ((TextView) priceView.findViewById(R.id.tv_ticket_face_price)).setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(ticketPrice), 2));
                        ((TextView) priceView.findViewById(R.id.tv_base_fee)).setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(basefee), 2));
                        ((TextView) priceView.findViewById(R.id.tv_extra_fee)).setText(StringUtils.getSpannableString(StringUtils.toDecimal2String(extraFee), 2));
                        ll_price_detail.addView(priceView);
                    }
                }

                // Runs last because it reads the results field that was assigned above.
                setActionBtn();
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mScrollView.onRefreshComplete();
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each entry in "actionStatusLabel" turns on buttons according to its actionStatus code, and
     * unknown codes are ignored. Entries add up, and nothing is hidden here, which relies on
     * loadData having hidden every button first. For example, codes [31, 601] show the pay button
     * in the bottom bar and the refund button in ll_btn_do.
     */
    private void setActionBtn() {
        List<Map<String, Object>> payTypes = (List<Map<String, Object>>) results.get("actionStatusLabel");
        if (payTypes != null && payTypes.size() > 0) {
            int actionStatus;
            for (int i = 0; i < payTypes.size(); i++) {
                actionStatus = StringUtils.toInt(payTypes.get(i).get("actionStatus"));
                switch (actionStatus) {
                    case 31://去支付
                    case 36://去支付
                        btn_pay.setVisibility(View.VISIBLE);
                        ll_bottom.setVisibility(View.VISIBLE);
                        break;
                    case 701://改签
                        ll_btn_do.setVisibility(View.VISIBLE);
                        btn_change.setVisibility(View.VISIBLE);
                        break;
                    case 601://退票
                        ll_btn_do.setVisibility(View.VISIBLE);
                        btn_refund.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // The cancel button's label comes from the map's "btn" value. Its "actionStatus" is read
        // when the button is clicked and sent with the cancel request. The click listener is
        // replaced on every load, so it always uses the latest map.
        final Map<String, Object> cancelStatusLabel = (Map<String, Object>) results.get("cancelStatusLabel");
        if (cancelStatusLabel != null && cancelStatusLabel.size() > 0) {
            ll_bottom.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(StringUtils.toString(cancelStatusLabel.get("btn")));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(StringUtils.toString(cancelStatusLabel.get("actionStatus")));
                }
            });
        }
    }


    /**
     * Adds one row per passenger to ll_passengers and counts passengers by type: 1 is adult, 2 is
     * child and 3 is infant, and any other type is not counted. It returns a summary string; for
     * types [1, 1, 2] that is "成人2\t儿童1\t婴儿0". A row can be tapped only when its targetPage is
     * "ticketRefund" or "ticketEndorse", and it then opens the refund or change detail screen for
     * that passenger's targetPageID.
     */
    private String addPassengers(List<Map<String, Object>> listPassengers) {
        int adultCount = 0, childCount = 0, babyCount = 0;
        if (listPassengers != null && listPassengers.size() > 0) {
            for (int i = 0; i < listPassengers.size(); i++) {
                Map<String, Object> item = listPassengers.get(i);
                View passengerView = getLayoutInflater().inflate(R.layout.item_passenger_ticket, null);
                //设置数据
                TextViewUtils.setTextViewText(passengerView, new int[]{R.id.tv_user, R.id.tv_idcard, R.id.tv_ticketnum, R.id.tv_status},
                        new Object[]{item.get("name") + "\t" + item.get("passengerTypeLabel"),
                                item.get("certificatesTypeLabel") + "\t" + item.get("certificatesID"),
                                "票    号" + "\t" + item.get("ticketNo"),
                                item.get("statusLabel")});
                ll_passengers.addView(passengerView);

                int passengerType = StringUtils.toInt(item.get("passengerType"));
                switch (passengerType) {
                    case 1:
                        adultCount += 1;
                        break;
                    case 2:
                        childCount += 1;
                        break;
                    case 3:
                        babyCount += 1;
                        break;
                }
                // The arrow is hidden on every row, including rows that can be tapped.
                ImageView iv_arrow = ((ImageView) passengerView.findViewById(R.id.iv_arrow));
                iv_arrow.setVisibility(View.GONE);
                String targetPage = StringUtils.toString(item.get("targetPage"));//ticketRefund退票  ticketEndorse改签
                String targetPageID = StringUtils.toString(item.get("targetPageID"));
                // Each row gets its own final bundle, so each click listener opens the page for
                // its own passenger's targetPageID.
                final Bundle bundle = new Bundle();
                bundle.putString("plane_order_id", targetPageID);
                if ("ticketRefund".equals(targetPage)) {
                    passengerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIHelper.startActivity(mActivity, RefundOrderDetailActivity.class, bundle);
                        }
                    });
                } else if ("ticketEndorse".equals(targetPage)) {
                    passengerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIHelper.startActivity(mActivity, ChangeOrderDetailActivity.class, bundle);
                        }
                    });
                }

            }
        }

        return "成人" + adultCount + "\t儿童" + childCount + "\t婴儿" + babyCount;
    }

    /**
     * Fills one flight card from scheduleMap. The route, airline and flight number are joined
     * strings. The date and the two times are cut from departureDateTime and arrivalDateTime with
     * the given patterns, and appending "" turns each value into a String, so a missing value
     * becomes "null". The rule text under tv_rule_str opens and closes when it is tapped.
     */
    private void setTextViewData(View view, Map<String, Object> scheduleMap, String str, int bgID) {
        TextView tv_str = (TextView) view.findViewById(R.id.tv_str);
        tv_str.setText(str);
        tv_str.setBackgroundResource(bgID);
        TextViewUtils.setTextViewText(view, new int[]{R.id.tv_line, R.id.tv_date, R.id.tv_airpoint_company, R.id.tv_type, R.id.tv_start_time, R.id.tv_num, R.id.tv_endTime, R.id.tv_start_airport, R.id.tv_end_airport},
                new Object[]{scheduleMap.get("fromCityCN") + " - " + scheduleMap.get("toCityCN"),
                        CalendarUtils.getTime(scheduleMap.get("departureDateTime") + "", "yyyy-MM-dd"),
                        scheduleMap.get("airCompanyNameLabel") + " " + scheduleMap.get("flightNo"),
                        scheduleMap.get("cabinCode"),
                        CalendarUtils.getTime(scheduleMap.get("departureDateTime") + "", "HH:mm"),
                        scheduleMap.get("planeModel"),
                        CalendarUtils.getTime(scheduleMap.get("arrivalDateTime") + "", "HH:mm"),
                        scheduleMap.get("fromAirporttLabel"),
                        scheduleMap.get("toAirporttLabel")});
        final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(StringUtils.toString(scheduleMap.get("endorseSingleTripLabel")));
        final TextView tv_rule_str = (TextView) view.findViewById(R.id.tv_rule_str);
        tv_rule_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int drawId;
                // The tap flips the state: visible content is hidden and gets a down arrow, and
                // hidden content is shown and gets an up arrow. The arrow therefore always
                // reflects the state after the tap.
                if (tv_content.getVisibility() == View.VISIBLE) {
                    drawId = R.drawable.img_down;
                    tv_content.setVisibility(View.GONE);
                } else {
                    drawId = R.drawable.img_up;
                    tv_content.setVisibility(View.VISIBLE);
                }

                // 这一步必须要做,否则不会显示.
                Drawable drawable = getResources().getDrawable(drawId);
                // The bounds are set to the drawable's minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    /**
     * Nothing is sent until the user confirms. The request carries the order id and the
     * actionStatus taken from cancelStatusLabel. On success the order reloads only after the user
     * accepts the success alert. A failure just dismisses the progress, because onCompleted runs
     * in both cases.
     */
    private void cancelOrder(final String actionStatus) {
        UIHelper.showConfirm(mContext, "确定要取消订单吗？", new UIHelper.onSureClickListener() {
            @Override
            public void onSureClick() {
                Map<String, Object> params = new HashMap<>();
                params.put("r", "ticketOrder/updateStatus");
                params.put("id", orderId);
                params.put("actionStatus", actionStatus);
                showProgress("正在取消订单...");
                requestData(params, new OnRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        UIHelper.showAlert(mContext, "订单取消成功", new UIHelper.onSureClickListener() {
                            @Override
                            public void onSureClick() {
                                loadData(true);
                            }
                        });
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
        });
    }

    /**
     * Used by the change, refund and abandon actions. All three open PlaneTicketChangeActivity,
     * told apart by the action string. The tapped button's current text is passed as "title", so
     * the next screen's title follows whatever label the button shows.
     */
    private void doBtnAction(Button btn, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("plane_order_id", orderId);
        bundle.putString("title", btn.getText().toString());
        UIHelper.startActivity(mContext, PlaneTicketChangeActivity.class, action, bundle);
    }
}
