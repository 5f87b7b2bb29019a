/*
 * Shows the details of a plane-ticket refund order fetched from the server. initView inflates the
 * layout, binds the views and reads the order id from the intent. initData then calls loadData,
 * which clears the containers and sends a ticketRefund/detail request. On success the results map
 * fills the title, an optional failure reason, one row per passenger, a flight block with a
 * collapsible rules panel, and the refund reason and remarks. loadData uses the views bound in
 * initView, so initView has to run first.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.refundorder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundOrderDetailActivity extends AppBaseActivity {

    /**
     * Id of the refund order, sent as the id request parameter; it is null when the intent has no
     * plane_order_id extra.
     */
    private String orderId;
    @BindView(R.id.ll_views)
    LinearLayout ll_views;
    @BindView(R.id.ll_passengers)
    LinearLayout ll_passengers;
    @BindView(R.id.ll_flight)
    LinearLayout ll_flight;
    @BindView(R.id.ll_fail_reason)
    LinearLayout ll_fail_reason;
    @BindView(R.id.tv_refund_fail_reason)
    TextView tv_refund_fail_reason;
    @BindView(R.id.tv_refund_reason)
    TextView tv_refund_reason;
    @BindView(R.id.tv_remark)
    TextView tv_remark;

    @Override
    public void initView() {
        setContentView(R.layout.activity_refund_order_detail);
        initHeader(this, R.string.title_refund_detail);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("plane_order_id");
    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        loadData();

    }

    /**
     * Clearing both containers first stops a repeated load from stacking duplicate rows. The
     * content and the failure block stay hidden until a reply succeeds.
     */
    private void loadData() {

        ll_passengers.removeAllViews();
        ll_flight.removeAllViews();
        ll_views.setVisibility(View.GONE);
        ll_fail_reason.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<>();
        params.put("r", "ticketRefund/detail");
        params.put("id", orderId);
        // onCompleted dismisses the progress indicator. onFail does nothing, so after a failed
        // load the content block stays hidden.
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ll_views.setVisibility(View.VISIBLE);
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                // 订单号
                initHeader(RefundOrderDetailActivity.this, "订单号" + StringUtils.toString(results.get("orderIDLabel")));
                String reason = StringUtils.toString(results.get("reason"));
                // The failure-reason block is shown only for a non-empty reason; otherwise it
                // keeps the GONE state set before the request.
                if(!StringUtils.isEmpty(reason)) {
                    ll_fail_reason.setVisibility(View.VISIBLE);
                    tv_refund_fail_reason.setText(reason);
                }
                List<Map<String, Object>> listPassengers = (List<Map<String, Object>>) results.get("passengersList");
                addPassengers(listPassengers);
                Map<String, Object> ticketFlightIDInfo = (Map<String, Object>) results.get("ticketFlightIDInfo");
                // The flight and rules views are added only when the flight info map exists and
                // has entries; otherwise ll_flight stays empty.
                if (ticketFlightIDInfo != null && ticketFlightIDInfo.size() > 0) {
                    View viewFlightInfo = getLayoutInflater().inflate(R.layout.item_ticket_flight, null);
                    View viewRule = getLayoutInflater().inflate(R.layout.item_rules, null);
                    ll_flight.addView(viewFlightInfo);
                    ll_flight.addView(viewRule);
                    addChangeFlightInfo(ticketFlightIDInfo, viewFlightInfo, viewRule);
                }
                tv_refund_reason.setText(StringUtils.toString(results.get("refundReasonLabel")));
                tv_remark.setText(StringUtils.toString(results.get("remarks")));

            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, true, 1);

    }

    /**
     * Inflates one item_passenger_ticket row per map, in list order, and appends it to
     * ll_passengers; a null or empty list adds nothing. Name and passenger type, certificate type
     * and number, and the old and new ticket numbers are each joined by a tab.
     */
    private void addPassengers(List<Map<String, Object>> listPassengers) {
        if (listPassengers != null && listPassengers.size() > 0) {
            for (int i = 0; i < listPassengers.size(); i++) {
                Map<String, Object> item = listPassengers.get(i);
                View passengerView = getLayoutInflater().inflate(R.layout.item_passenger_ticket, null);
                TextView tv_ticketnewnum = (TextView) passengerView.findViewById(R.id.tv_ticketnewnum);
                TextViewUtils.setTextViewText(passengerView, new int[]{R.id.tv_user, R.id.tv_idcard, R.id.tv_ticketnum},
                        new Object[]{StringUtils.toString(item.get("name")) + "\t" + StringUtils.toString(item.get("passengerTypeLabel")),
                                StringUtils.toString(item.get("certificatesTypeLabel")) + "\t" + StringUtils.toString(item.get("certificatesID")),
                                "旧票号" + "\t" + StringUtils.toString(item.get("ticketNo"))});
                tv_ticketnewnum.setText("新单号" + "\t" + StringUtils.toString(item.get("newTicketNo")));
                ll_passengers.addView(passengerView);
            }
        }
    }

    /**
     * Fills the flight row and the rules panel that loadData inflated and added. Tapping the rules
     * title shows or hides the rules text.
     */
    private void addChangeFlightInfo(Map<String, Object> ticketFlightIDInfo, View viewChangeFlight, View viewRule) {

        final TextView tv_content = (TextView) viewRule.findViewById(R.id.tv_content);
        final TextView tv_rule_str = (TextView) viewRule.findViewById(R.id.tv_rule_str);
        CheckBox chk_rule = (CheckBox) viewRule.findViewById(R.id.chk_select);
        // The checkboxes in both rows are hidden because this screen only displays the flight and
        // its rules.
        chk_rule.setVisibility(View.GONE);
        tv_rule_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int drawId;
                // Each tap flips tv_content between shown and hidden and swaps the trailing arrow:
                // img_up when the text is now shown, img_down when it is now hidden.
                if (tv_content.getVisibility() == View.VISIBLE) {
                    drawId = R.drawable.img_down;
                    tv_content.setVisibility(View.GONE);
                } else {
                    drawId = R.drawable.img_up;
                    tv_content.setVisibility(View.VISIBLE);
                }
                Drawable drawable = getResources().getDrawable(drawId);
                // setCompoundDrawables draws nothing without bounds, so the drawable is first
                // sized to its minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });
        viewChangeFlight.findViewById(R.id.chk_select).setVisibility(View.GONE);
        TextView tv_airpoint_company = (TextView) viewChangeFlight.findViewById(R.id.tv_airpoint_company);
        TextView tv_start_airport = (TextView) viewChangeFlight.findViewById(R.id.tv_start_airport);
        TextView tv_end_airport = (TextView) viewChangeFlight.findViewById(R.id.tv_end_airport);
        tv_content.setText(StringUtils.toString(ticketFlightIDInfo.get("endorseSingleTripLabel")));
        tv_airpoint_company.setText(StringUtils.toString(ticketFlightIDInfo.get("airCompanyNameLabel")) + " " + StringUtils.toString(ticketFlightIDInfo.get("flightNo")));
        // The departure and arrival values are turned into strings and formatted by
        // CalendarUtils.getTime with the pattern yyyy-MM-dd HH:mm. Each is placed after its
        // airport label and a space.
        tv_start_airport.setText(StringUtils.toString(ticketFlightIDInfo.get("fromAirporttLabel")) + " " + CalendarUtils.getTime("" + ticketFlightIDInfo.get("departureDateTime"), "yyyy-MM-dd HH:mm"));
        tv_end_airport.setText(StringUtils.toString(ticketFlightIDInfo.get("toAirporttLabel")) + " " + CalendarUtils.getTime("" + ticketFlightIDInfo.get("arrivalDateTime"), "yyyy-MM-dd HH:mm"));

    }
}
