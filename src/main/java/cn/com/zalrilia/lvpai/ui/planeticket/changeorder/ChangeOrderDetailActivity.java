/*
 * Shows the detail of one flight change order, fetched from the server by the order id passed in
 * the intent, and offers the pay or cancel actions the response lists. onResume and
 * pull-to-refresh both call loadData, which first hides and empties every dynamic part of the
 * screen and then, on success, rebuilds the passenger rows, the original and changed flight cards,
 * the rules panel and the action buttons from the response map. Cancelling goes through a confirm
 * dialog, posts a status update and reloads on success; paying opens the pay activity with the
 * same order id.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.changeorder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.PlaneTicketPayActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeOrderDetailActivity extends AppBaseActivity {
    @BindView(R.id.mScrollView)
    PullToRefreshScrollView mScrollView;
    @BindView(R.id.ll_views)
    LinearLayout ll_views;
    @BindView(R.id.ll_fail_reason)
    LinearLayout ll_fail_reason;
    @BindView(R.id.tv_fail_reason)
    TextView tv_fail_reason;
    @BindView(R.id.ll_passengers)
    LinearLayout ll_passengers;
    @BindView(R.id.ll_flight)
    LinearLayout ll_flight;
    @BindView(R.id.tv_remark)
    TextView tv_remark;
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_pay)
    Button btn_pay;
    /**
     * Read once in initView and sent as id with every detail and status request; it is null if the
     * intent lacks the extra.
     */
    private String orderId;
    /**
     * Set from each detail response; starts empty so it is never null.
     */
    private String confirmTitle = "";

    @Override
    public void initView() {
        // The layout must be set before ButterKnife.bind, which looks up every @BindView id in it.
        setContentView(R.layout.activity_change_order_detail);
        // This title is replaced by the order number once a detail response arrives.
        initHeader(this, R.string.title_change_detail);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("plane_order_id");
    }

    @Override
    public void addEvent() {
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reloads without the progress dialog; onCompleted ends the pull indicator.
                loadData(false);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initView refetches the order each time the screen comes back
        // to the front, for example on returning from the pay screen.
        loadData(true);
    }

    /**
     * Everything a response adds is hidden or removed first, so each reload starts from an empty
     * screen and passenger rows or flight cards are never added twice; after a failed request the
     * content stays hidden.
     */
    private void loadData(boolean showProgress) {
        btn_pay.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        ll_passengers.removeAllViews();
        ll_flight.removeAllViews();
        ll_views.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        ll_fail_reason.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "ticketEndorse/detail");
        params.put("id", orderId);
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ll_views.setVisibility(View.VISIBLE);
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                String reason = StringUtils.toString(results.get("reason"));

                // The failure reason row appears only when the response carries a non-empty
                // reason.
                if (!StringUtils.isEmpty(reason)) {
                    ll_fail_reason.setVisibility(View.VISIBLE);
                    tv_fail_reason.setText(reason);
                }
                confirmTitle = StringUtils.toString(results.get("confirmTitle"));
                // The header title becomes a fixed prefix followed by orderIDLabel.
                initHeader(ChangeOrderDetailActivity.this, "订单号" + StringUtils.toString(results.get("orderIDLabel")));

                List<Map<String, Object>> listPassengers = (List<Map<String, Object>>) results.get("passengersList");
                addPassengers(listPassengers);

                Map<String, Object> ticketFlightIDInfo = (Map<String, Object>) results.get("ticketFlightIDInfo");
                Map<String, Object> endorseFlightInfo = (Map<String, Object>) results.get("endorseFlightInfo");

                // Each flight card is added only when its map has entries; with both present the
                // original card comes first, then the changed one, both in the ll_flight
                // container.
                if (ticketFlightIDInfo != null && ticketFlightIDInfo.size() > 0) {
                    //原航班
                    View viewChangeFlightOriginal = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
                    ll_flight.addView(viewChangeFlightOriginal);
                    addChangeFlightInfo(ticketFlightIDInfo, viewChangeFlightOriginal, true);
                }
                if (endorseFlightInfo != null && endorseFlightInfo.size() > 0) {
                    //改签航班
                    View viewChangeFlightOriginal = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
                    ll_flight.addView(viewChangeFlightOriginal);
                    addChangeFlightInfo(endorseFlightInfo, viewChangeFlightOriginal, false);
                }
                //改签规则
                String rules = endorseFlightInfo == null ? "" : StringUtils.toString(endorseFlightInfo.get("endorseSingleTripLabel"));
                View viewRule = getLayoutInflater().inflate(R.layout.item_rules, null);
                ll_flight.addView(viewRule);
                addRule(viewRule, rules);
                tv_remark.setText(StringUtils.toString(results.get("remarks")));

                setActionBtn(results);
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                // Ends both the pull indicator and the progress dialog, covering both ways
                // loadData is started.
                mScrollView.onRefreshComplete();
                dismissProgress();
            }
        }, showProgress, 1);
    }

    /**
     * Walks actionStatusLabel and reveals one button per recognised actionStatus; statuses other
     * than 731, 736 and 705 are ignored, so with none of them ll_bottom stays hidden as loadData
     * left it. A status listed twice shows the same button again and replaces its click listener.
     */
    private void setActionBtn(Map<String, Object> results) {
        List<Map<String, Object>> payTypes = (List<Map<String, Object>>) results.get("actionStatusLabel");
        if (payTypes != null && payTypes.size() > 0) {
            for (int i = 0; i < payTypes.size(); i++) {
                int actionStatus = StringUtils.toInt(payTypes.get(i).get("actionStatus"));
                if (actionStatus == 731 || actionStatus == 736) {
                    //支付
                    ll_bottom.setVisibility(View.VISIBLE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btn_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The pay screen gets the same order id under the same extra key, plus
                            // the change_pay argument.
                            bundle.putString("plane_order_id", orderId);
                            UIHelper.startActivity(mActivity, PlaneTicketPayActivity.class, "change_pay", bundle);
                        }
                    });
                } else if (actionStatus == 705) {
                    //取消
                    ll_bottom.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No request is sent until the user confirms in the dialog.
                            UIHelper.showConfirm(mContext, getResources().getString(R.string.cancel_change_confirm), new UIHelper.onSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("r", "ticketEndorse/updateStatus");
                                    params.put("id", orderId);
                                    // Sends 705, the same status value that made this button
                                    // visible.
                                    params.put("actionStatus", 705);
                                    requestData(params, new OnRequestListener() {
                                        @Override
                                        public void onSuccess(Map<String, Object> result) {
                                            ToastUtil.show("操作成功");
                                            // Reloading without the dialog makes the buttons and
                                            // fields match the order's new status.
                                            loadData(false);
                                        }

                                        @Override
                                        public void onFail(Map<String, Object> result) {
                                            // Progress is dismissed on failure here because this
                                            // request's onCompleted is empty.
                                            dismissProgress();
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }
                                    }, true, 0);
                                }
                            });
                        }
                    });
                }
            }

        }
    }

    /**
     * Adds one row per passenger in list order; a null or empty list adds none. Each row shows
     * name and passenger type, certificate type and number, and the old and new ticket numbers,
     * each pair joined by a tab.
     */
    private void addPassengers(List<Map<String, Object>> listPassengers) {
        if (listPassengers != null && listPassengers.size() > 0) {
            for (int i = 0; i < listPassengers.size(); i++) {
                Map<String, Object> item = listPassengers.get(i);
                View passengerView = getLayoutInflater().inflate(R.layout.item_passenger_ticket, null);
                TextView tv_ticketnewnum = (TextView) passengerView.findViewById(R.id.tv_ticketnewnum);
                TextViewUtils.setTextViewText(passengerView, new int[]{R.id.tv_user, R.id.tv_idcard, R.id.tv_ticketnum}, new Object[]{
                        StringUtils.toString(item.get("name")) + "\t" + StringUtils.toString(item.get("passengerTypeLabel")),
                        StringUtils.toString(item.get("certificatesTypeLabel")) + "\t" + StringUtils.toString(item.get("certificatesID")),
                        "旧票号\t" + StringUtils.toString(item.get("ticketNo"))
                });
                tv_ticketnewnum.setText("新票号\t" + StringUtils.toString(item.get("newTicketNo")));
                ll_passengers.addView(passengerView);
            }
        }
    }

    /**
     * Fills one inflated flight card; the local ll_flight is the container inside that card, not
     * the activity's field of the same name. isOriginal picks which of the two fixed titles heads
     * the card, and the last line joins airline name, flight number and cabinCode.
     */
    private void addChangeFlightInfo(Map<String, Object> ticketFlightIDInfo, View viewChangeFlight, boolean isOriginal) {
        final LinearLayout ll_flight = (LinearLayout) viewChangeFlight.findViewById(R.id.ll_flight);
        final LinearLayout ll_choose = (LinearLayout) viewChangeFlight.findViewById(R.id.ll_choose);
        final Button btn_choose_flight = (Button) viewChangeFlight.findViewById(R.id.btn_choose_flight);
        btn_choose_flight.setVisibility(View.GONE);
        ll_choose.setVisibility(View.GONE);
        ll_flight.setVisibility(View.VISIBLE);
        String title;
        if (isOriginal) {
            title = "原航班";
        } else {
            title = "改签航班";
        }
        ll_choose.setVisibility(View.GONE);
        ll_flight.setVisibility(View.VISIBLE);
        TextViewUtils.setTextViewText(viewChangeFlight, new int[]{R.id.tv_line, R.id.tv_time, R.id.tv_airport},
                new Object[]{title,
                        CalendarUtils.getTime("" + ticketFlightIDInfo.get("departureDateTime"), "yyyy-MM-dd HH:mm"),
                        ticketFlightIDInfo.get("airCompanyNameLabel") + " " + ticketFlightIDInfo.get("flightNo") +
                                " 舱位" + ticketFlightIDInfo.get("cabinCode")
                });
    }

    /**
     * The rules item's checkbox is hidden, so here the panel only displays the rule text.
     */
    private void addRule(View viewRule, String rules) {
        final TextView tv_content = (TextView) viewRule.findViewById(R.id.tv_content);
        final TextView tv_rule_str = (TextView) viewRule.findViewById(R.id.tv_rule_str);
        CheckBox chk_select = (CheckBox) viewRule.findViewById(R.id.chk_select);
        chk_select.setVisibility(View.GONE);
        tv_content.setText(rules);
        // Tapping the label toggles the rule text and swaps the arrow: visible text becomes hidden
        // with img_down, hidden text becomes visible with img_up.
        tv_rule_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int drawId;
                if (tv_content.getVisibility() == View.VISIBLE) {
                    drawId = R.drawable.img_down;
                    tv_content.setVisibility(View.GONE);
                } else {
                    drawId = R.drawable.img_up;
                    tv_content.setVisibility(View.VISIBLE);
                }
                Drawable drawable = getResources().getDrawable(drawId);
                // setCompoundDrawables uses the bounds already set on the drawable, so they are
                // set to its minimum size first; without them the arrow would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }
}
