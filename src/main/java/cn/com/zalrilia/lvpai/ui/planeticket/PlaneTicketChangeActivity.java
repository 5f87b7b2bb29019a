/*
 * Screen for applying to change or refund an air ticket on an existing order. initView reads the
 * title, intent action and order id. initData loads the order detail and then builds numbered step
 * sections in ll_steps, and each step head's item container is kept in ll_steps_parent by index.
 * Passenger checkboxes, the replacement flight from onActivityResult, the rule and flight
 * checkboxes and the reason tag fill shared fields, which the submit button checks before posting
 * an updateStatus request. A separate image path compresses picked photos and uploads them one at
 * a time after getting an upload token for each, then submits the refund.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.HuImage;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.PlaneOrderEvent;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.BitmapUtils;
import cn.com.zalrilia.lvpai.util.CompressImageUtil;
import cn.com.zalrilia.lvpai.util.DialogHelper;
import cn.com.zalrilia.lvpai.util.FileUtil;
import cn.com.zalrilia.lvpai.util.HaoUiUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.util.UpData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the compression callbacks, so compressed image paths arrive in onCompressSuccessed,
 * which starts the upload chain once every picked image has a compressed copy.
 */
public class PlaneTicketChangeActivity extends AppBaseActivity implements CompressImageUtil.CompressListener {
    /**
     * Intent action strings that mAction is matched against, both in loadData to choose the steps
     * and in the submit button handler to choose the request.
     */
    public static final String ACTION_CHANGE = "ACTION_CHANGE_TICKET";//改签
    public static final String ACTION_ABANDON = "ACTION_ABANDON_TICKET";//废改
    public static final String ACTION_REFUND = "ACTION_REFUND_TICKET"; //退票

    @BindView(R.id.btn_do)
    Button btn_do;

    @BindView(R.id.ll_steps)
    LinearLayout ll_steps; //所有的步骤集合

    /**
     * The results object of the order detail response; the passenger list and the departure flight
     * are read from it.
     */
    private Map<String, Object> results;

    /**
     * Step title resources in display order. The array length sets how many step containers are
     * created, and setChangeView relies on this order: index 0 is passengers, 1 is the flights
     * with the rule, and 2 is the remark.
     */
    private static final int[] STEP_CHANGE = new int[]{
            R.string.step_select_passenger,  //选择乘机人
            R.string.step_select_modify_flight, //选择机票
            R.string.step_remark, //备注
    };

    /**
     * Five refund steps. setRefundView fills indexes 0, 1, 2 and 4 and leaves index 3, the
     * attachment step, with only its header.
     */
    private static final int[] STEP_REFUND = new int[]{
            R.string.step_select_passenger, //选择乘机人
            R.string.step_select_flight, //选择机票
            R.string.step_select_refund_reason, //退票原因
            R.string.step_select_attach, //上传凭证
            R.string.step_remark, //备注
    };

    /**
     * Step titles for the abandon action: four steps, with no remark step.
     */
    private static final int[] STEP_ABANDON = new int[]{
            R.string.step_select_passenger, //选择乘机人
            R.string.step_select_flight, //选择机票
            R.string.step_select_abandon_reason, //废改原因
            R.string.step_select_attach, //上传凭证
    };

    /**
     * One item container per step, stored by addStepHead at the step's index. setChangeView and
     * setRefundView reallocate it, so step content and onActivityResult can only use it after one
     * of them has run.
     */
    private LinearLayout[] ll_steps_parent;

    private String title;
    private String mAction;

    /**
     * Order id from the intent extra. It is sent as id in the detail request and in both
     * updateStatus submissions.
     */
    private String orderId;

    /**
     * Departure and arrival cities, filled from the departure flight's city codes and names and
     * passed to the flight search screen as its route.
     */
    private CityModel startPoint = new CityModel();//出发城市
    private CityModel entPoint = new CityModel();//到达城市

    //改签
    private String startTime; //开始选中的时间
    /**
     * Ids of the checked passengers, each kept at most once by the checkbox listener. Submission
     * joins them with commas.
     */
    private String changeTip = "";
    private List<Map<String, Object>> listPassengers; //订单中所有的乘客
    private ArrayList<String> selectedPassenger = new ArrayList<>(); //选择的乘客
    /**
     * The order's departure flight map. Its id is sent as ticketFlightID, and its flightNo prefix
     * filters the flight search by airline.
     */
    private Map<String, Object> scheduleMap; //已经使用的机票
    /**
     * Rule agreement checkbox. addRule and addRefundFlightInfo both reassign it, so it points to
     * the rule view that was built last, and that matters after onActivityResult rebuilds step
     * two.
     */
    private CheckBox chk_rule; //同意改签规则

    /**
     * Replacement flight returned by the flight search. While it is null the change submission is
     * blocked and the replacement slot shows only its choose prompt.
     */
    private Schedule schedule; //选择的机票

    /**
     * Request code for the flight search, handled in onActivityResult.
     */
    private static final int REQ_SELECT_FLIGHT = 0x0064;
    private static final int RESULT_IMAGE = 100;  // 选择图片标志
    private static final int RESULT_CAMERA = 200;  // 拍照标志
    /**
     * Picture limit. The album picker gets MAX_IMG minus the size of mUpload as its remaining
     * slots, so 2 entries leave 4 slots.
     */
    private static final int MAX_IMG = 6;  // 最多6张图片

    /**
     * Flight checkbox of the refund step, which must be checked before a refund is submitted.
     */
    private CheckBox chk_select_flight;

    private TextView et_flightDate;
    private EditText et_flightNum;
    private EditText et_flightSeat;
    private TextView tv_airport;
    private TextView tv_reason;
    private EditText et_remark;

    /**
     * Reason labels shown in the picker. Label index i is paired with refundReasonTag[i], so the
     * resource array must keep the same order and hold no more than six entries.
     */
    private String[] refundReason;

    /**
     * Values sent as refundReason, chosen by the index stored in tv_reason's tag.
     */
    private String[] refundReasonTag = {
            "refundOnPassengerDemand",
            "refundBecauseOfAirPlainProblem",
            "changeTicket",
            "fullRefundBecauseOfDisease",
            "onlyRefundTaxPayment",
            "other"
    };

    /**
     * Uploaded images in upload order. Its size is also the index of the next compressed path to
     * upload.
     */
    private ArrayList<HuImage> mFiles = new ArrayList<>();
    /**
     * Camera output paths, recorded before each capture starts.
     */
    private ArrayList<String> tempFile = new ArrayList<>();
    /**
     * Its size is subtracted from MAX_IMG to get the remaining picker slots.
     */
    private ArrayList<String> mUpload = new ArrayList<>();

    /**
     * Picked local paths with no duplicates. The upload chain starts once the compressed list
     * reaches the same size.
     */
    private ArrayList<String> mSelectedNotUpload = new ArrayList<>(); //没有压缩过的
    /**
     * Compressed paths, kept in the order the compressions finished. uploadImg walks them by
     * index.
     */
    private ArrayList<String> mSelectedNotUploadCompressed = new ArrayList<>(); //压缩之后的

    private LinearLayout ll_images;

    /**
     * Reads the intent data right after binding. The title is joined into the button text, the
     * header and the confirmation prompts.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_ticket_change);
        // Binding must happen before btn_do is used, because the field stays null until bind runs.
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        btn_do.setText("提交" + title);
        initHeader(this, title + "申请");
        mAction = getIntent().getAction();
        orderId = getIntent().getStringExtra("plane_order_id");
    }

    @Override
    public void addEvent() {
        // The submit dispatch returns early on a null action; any action other than change or
        // refund makes the button do nothing.
        btn_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction == null) return;
                if (mAction.equals(ACTION_CHANGE)) {
                    //改签
                    doChangeTicketAction();
                } else if (mAction.equals(ACTION_REFUND)) {
                    doRefundTicketAction();
                }
            }
        });
    }

    @Override
    public void initData() {
        // The reason labels are loaded before the request, so setRefundView can show
        // refundReason[0] as the default.
        refundReason = getResources().getStringArray(R.array.refund_reason);
        loadData();
    }


    /**
     * Fetches the order detail. On success it stores the passengers and the departure flight in
     * fields, then builds the steps for the current action. ll_steps is cleared before the
     * request, so calling this again does not stack step heads.
     */
    private void loadData() {
        Map<String, Object> mapParas = new HashMap<>();
        mapParas.put("r", "ticketOrder/orderDetail");
        mapParas.put("id", orderId);

        ll_steps.removeAllViews();

        requestData(mapParas, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // The response must hold results with passengersList and departureFlight.
                // scheduleMap is dereferenced right away, so a missing departureFlight throws
                // here.
                results = (Map<String, Object>) result.get("results");
                listPassengers = (List<Map<String, Object>>) results.get("passengersList");
                scheduleMap = (Map<String, Object>) results.get("departureFlight");

                startPoint.setCode(StringUtils.toString(scheduleMap.get("fromCity")));
                startPoint.setShortName(StringUtils.toString(scheduleMap.get("fromCityCN")));
                entPoint.setCode(StringUtils.toString(scheduleMap.get("toCity")));
                entPoint.setShortName(StringUtils.toString(scheduleMap.get("toCityCN")));
                // The departure time is cut to its date in yyyy-MM-dd form. That is the form the
                // flight search receives, and selectSechedule reformats it with the weekday.
                startTime = StringUtils.toString(scheduleMap.get("departureDateTime"));
                startTime = CalendarUtils.getTime(startTime, "yyyy-MM-dd");

                // Step building runs only after the fields above are set, because the step
                // builders read scheduleMap, listPassengers and the city models.
                if (ACTION_CHANGE.equals(mAction)) {
                    setChangeView();
                } else if (ACTION_REFUND.equals(mAction)) {
                    setRefundView();
                } else if (ACTION_ABANDON.equals(mAction)) {
                    setAbandonView();
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                // Progress is dismissed in the completion callback, not in onSuccess.
                dismissProgress();
            }
        }, true, 1);
    }


    /**
     * Builds the three change steps: selectable passengers, the original and replacement flights
     * with the rules, and a remark box. An exception while building is printed, and the steps
     * after it stay empty.
     */
    private void setChangeView() {

        try {
            //改签
            //设置总的步骤
            ll_steps_parent = new LinearLayout[STEP_CHANGE.length];
            for (int i = 0; i < STEP_CHANGE.length; i++) {
                addStepHead(i, STEP_CHANGE);
            }

            //步骤一：选择乘客
            ll_steps_parent[0].removeAllViews();
            if (listPassengers != null && listPassengers.size() > 0) {
                for (int i = 0; i < listPassengers.size(); i++) {
                    final Map<String, Object> item = listPassengers.get(i);
                    // Only passengers whose isOptional converts to 1 get a selectable row; the
                    // others are not shown at all.
                    if (StringUtils.toInt(item.get("isOptional")) == 1) {
                        ll_steps_parent[0].addView(addPassengers(item));
                    }
                }
            }

            //步骤二：原始机票，改签机票，规则
            ll_steps_parent[1].removeAllViews();
            // Step two holds the original flight view, then the replacement view, then the rule
            // view. onActivityResult rebuilds the same three in the same order.
            View viewChangeFlightOriginal = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
            ll_steps_parent[1].addView(viewChangeFlightOriginal);
            addChangeFlightInfo(viewChangeFlightOriginal, true);
            View viewChangeFlight = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
            ll_steps_parent[1].addView(viewChangeFlight);
            addChangeFlightInfo(viewChangeFlight, false);
            View viewRule = getLayoutInflater().inflate(R.layout.item_rules, null);
            ll_steps_parent[1].addView(viewRule);
            addRule(viewRule);

            //步骤三：备注信息
            ll_steps_parent[2].removeAllViews();
            final View remarkView = getLayoutInflater().inflate(R.layout.layout_remark, null);
            ll_steps_parent[2].addView(remarkView);
            // et_remark is read when the request is submitted, so it must be assigned while the
            // steps are built.
            et_remark = (EditText) remarkView.findViewById(R.id.et_remark);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the five refund steps: passengers, the order's flight with the rules, the reason
     * picker, an empty attachment step and a remark box. An exception while building is printed,
     * and the steps after it stay empty.
     */
    private void setRefundView() {
        try {
            //退票
            //设置总的步骤
            ll_steps_parent = new LinearLayout[STEP_REFUND.length];
            for (int i = 0; i < STEP_REFUND.length; i++) {
                addStepHead(i, STEP_REFUND);
            }

            //步骤一：选择乘客
            ll_steps_parent[0].removeAllViews();
            if (listPassengers != null && listPassengers.size() > 0) {
                for (int i = 0; i < listPassengers.size(); i++) {
                    Map<String, Object> item = listPassengers.get(i);
                    if (StringUtils.toInt(item.get("isOptional")) == 1) {
                        ll_steps_parent[0].addView(addPassengers(item));
                    }
                }
            }

            //步骤二：选择机票
            ll_steps_parent[1].removeAllViews();
            // The flight view and the rule view are both added before addRefundFlightInfo fills
            // them together.
            View viewChangeFlight = getLayoutInflater().inflate(R.layout.item_ticket_flight, null);
            View viewRule = getLayoutInflater().inflate(R.layout.item_rules, null);
            ll_steps_parent[1].addView(viewChangeFlight);
            ll_steps_parent[1].addView(viewRule);
            addRefundFlightInfo(viewChangeFlight, viewRule);

            //步骤三：退票原因
            ll_steps_parent[2].removeAllViews();
            final View viewReason = getLayoutInflater().inflate(R.layout.layout_step_choose_reason, null);
            ll_steps_parent[2].addView(viewReason);
            tv_reason = (TextView) viewReason.findViewById(R.id.tv_reason);
            // The default reason is the first label with tag 0, so submitting without opening the
            // picker sends refundReasonTag[0].
            tv_reason.setText(refundReason[0]);
            tv_reason.setTag(0);
            tv_reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReasonChoose(tv_reason);
                }
            });

            //步骤四：上传凭证，此处不填充内容

            //步骤五：备注信息
            ll_steps_parent[4].removeAllViews();
            final View remarkView = getLayoutInflater().inflate(R.layout.layout_remark, null);
            ll_steps_parent[4].addView(remarkView);
            et_remark = (EditText) remarkView.findViewById(R.id.et_remark);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAbandonView() {

    }


    /**
     * Inflates a step header that shows the number position+1 and the title, appends it to
     * ll_steps, and stores its item container in ll_steps_parent[position]. The last step hides
     * its number: with three steps, positions 0 and 1 show 1 and 2, and position 2 shows only its
     * title.
     */
    private void addStepHead(int position, int[] steps) {
        View stepHead = getLayoutInflater().inflate(R.layout.layout_step_head, null);
        TextView tv_step = (TextView) stepHead.findViewById(R.id.tv_step);
        tv_step.setVisibility(View.VISIBLE);
        if (position == steps.length - 1) {
            tv_step.setVisibility(View.GONE);//添加最后一项时，隐藏步骤数字
        }
        TextViewUtils.setTextViewText(stepHead, new int[]{R.id.tv_step, R.id.tv_step_title}, new Object[]{
                position + 1,
                getResources().getString(steps[position])
        });
        ll_steps.addView(stepHead);

        LinearLayout ll_step_items = (LinearLayout) stepHead.findViewById(R.id.ll_step_items);
        ll_steps_parent[position] = ll_step_items;
    }

    /**
     * Builds a passenger row with the name and type, the certificate and the ticket number. The
     * row's checkbox adds or removes the passenger's id in selectedPassenger.
     */
    private View addPassengers(Map<String, Object> item) {
        final String passengerId = StringUtils.toString(item.get("id"));
        View passengerView = getLayoutInflater().inflate(R.layout.item_passenger_ticket, null);
        TextViewUtils.setTextViewText(passengerView, new int[]{R.id.tv_user, R.id.tv_idcard, R.id.tv_ticketnum},
                new Object[]{
                        item.get("name") + "\t" + item.get("passengerTypeLabel"),
                        item.get("certificatesTypeLabel") + "\t" + item.get("certificatesID"),
                        "票    号\t" + item.get("ticketNo")

                });

        CheckBox chk_select = (CheckBox) passengerView.findViewById(R.id.chk_select);
        chk_select.setVisibility(View.VISIBLE);
        chk_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps an id from being listed twice if the checkbox is
                    // checked again.
                    if (selectedPassenger.contains(passengerId) == false) {
                        selectedPassenger.add(passengerId);
                    }
                } else {
                    selectedPassenger.remove(passengerId);
                }

                // Logs the full selection after each change.
                for (int i = 0; i < selectedPassenger.size(); i++) {
                    UIHelper.HxLog("selectedPassenger id:" + selectedPassenger.get(i));
                }
            }
        });

        return passengerView;
    }


    private void addChangeType(View viewChangeType) {

    }

    /**
     * Fills the rule text from the departure flight's endorseSingleTripLabel and shows the
     * agreement checkbox. Tapping the rule title hides or shows the text and swaps the arrow icon
     * to match.
     */
    private void addRule(View viewRule) {
        final TextView tv_content = (TextView) viewRule.findViewById(R.id.tv_content);
        final TextView tv_rule_str = (TextView) viewRule.findViewById(R.id.tv_rule_str);
        if (scheduleMap != null && scheduleMap.size() > 0) {
            tv_content.setText(StringUtils.toString(scheduleMap.get("endorseSingleTripLabel")));
        }

        chk_rule = (CheckBox) viewRule.findViewById(R.id.chk_select);
        chk_rule.setVisibility(View.VISIBLE);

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

                // Bounds must be set, because setCompoundDrawables draws with the drawable's own
                // bounds, unlike the WithIntrinsicBounds variant.
                Drawable drawable = getResources().getDrawable(drawId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }


    /**
     * Fills a flight item either as the original flight from scheduleMap or as the replacement
     * slot. Until schedule is set, the replacement slot shows only a choose prompt. After that it
     * shows the chosen flight and a button to choose again, and both open the flight search.
     */
    private void addChangeFlightInfo(View viewChangeFlight, boolean isOriginal) {

        LinearLayout ll_flight = (LinearLayout) viewChangeFlight.findViewById(R.id.ll_flight);
        Button btn_choose_flight = (Button) viewChangeFlight.findViewById(R.id.btn_choose_flight);
        LinearLayout ll_choose = (LinearLayout) viewChangeFlight.findViewById(R.id.ll_choose);

        if (isOriginal) {
            ll_flight.setVisibility(View.VISIBLE);
            btn_choose_flight.setVisibility(View.GONE);
            ll_choose.setVisibility(View.GONE);
            TextViewUtils.setTextViewText(viewChangeFlight, new int[]{R.id.tv_line, R.id.tv_time, R.id.tv_airport}, new Object[]{
                    "原航班",
                    CalendarUtils.getTime("" + scheduleMap.get("departureDateTime"), "yyyy-MM-dd HH:mm"),
                    scheduleMap.get("airCompanyNameLabel") + " " + scheduleMap.get("flightNo") + " 舱位" + scheduleMap.get("cabinCode")
            });
        } else {
            ll_flight.setVisibility(View.GONE);
            btn_choose_flight.setVisibility(View.GONE);
            ll_choose.setVisibility(View.VISIBLE);
            ll_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSechedule();
                }
            });
            if (schedule != null) {
                ll_choose.setVisibility(View.GONE);
                ll_flight.setVisibility(View.VISIBLE);
                btn_choose_flight.setVisibility(View.VISIBLE);
                btn_choose_flight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSechedule();
                    }
                });
                TextViewUtils.setTextViewText(viewChangeFlight, new int[]{R.id.tv_line, R.id.tv_time, R.id.tv_airport}, new Object[]{
                        "改签航班",
                        schedule.getStartTime(),
                        schedule.getStartAiportCompany() + " " + schedule.getFlightNo() + " 舱位" + schedule.getCabinCode()
                });
            }


        }
    }

    private void selectSechedule() {

        // The first two characters of the original flight number go in as airCompany, so AB1234
        // sends AB. An empty number stops with a toast.
        String flightNo = StringUtils.toString(scheduleMap.get("flightNo"));
        if (StringUtils.isEmpty(flightNo)) {
            ToastUtil.show("航班号有误");
        } else {
            Intent intent = new Intent(mActivity, ScheduleActivity.class);
            intent.setAction("SINGLE_BACK");//单程返回
            intent.putExtra("START_POINT", startPoint);
            intent.putExtra("END_POINT", entPoint);
            intent.putExtra("START_TIME", startTime);
            intent.putExtra("airCompany", flightNo.substring(0, 2));//航空公司
            // START_TIME_STR carries the same date reformatted with its weekday.
            intent.putExtra("START_TIME_STR", CalendarUtils.getTime(startTime, "yyyy-MM-dd", "yyyy-MM-dd E"));
            startActivityForResult(intent, REQ_SELECT_FLIGHT);
        }

    }

    /**
     * Sets up the refund flight item and its rule view together. The rule title toggles the text
     * the same way as in addRule, the flight checkbox becomes visible, and the airline, departure
     * and arrival labels come from scheduleMap when it has entries.
     */
    private void addRefundFlightInfo(View viewChangeFlight, View viewRule) {
        final TextView tv_content = (TextView) viewRule.findViewById(R.id.tv_content);
        final TextView tv_rule_str = (TextView) viewRule.findViewById(R.id.tv_rule_str);
        chk_rule = (CheckBox) viewRule.findViewById(R.id.chk_select);
        chk_rule.setVisibility(View.VISIBLE);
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
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });

        chk_select_flight = (CheckBox) viewChangeFlight.findViewById(R.id.chk_select);
        chk_select_flight.setVisibility(View.VISIBLE);

        TextView tv_airpoint_company = (TextView) viewChangeFlight.findViewById(R.id.tv_airpoint_company);
        TextView tv_start_airport = (TextView) viewChangeFlight.findViewById(R.id.tv_start_airport);
        TextView tv_end_airport = (TextView) viewChangeFlight.findViewById(R.id.tv_end_airport);

        if (scheduleMap != null && scheduleMap.size() > 0) {
            tv_content.setText(StringUtils.toString(scheduleMap.get("endorseSingleTripLabel")));
            tv_airpoint_company.setText(StringUtils.toString(scheduleMap.get("airCompanyNameLabel")) + " " + StringUtils.toString(scheduleMap.get("flightNo")));
            // Departure and arrival lines join each airport label with its date and time formatted
            // as yyyy-MM-dd HH:mm.
            tv_start_airport.setText(StringUtils.toString(scheduleMap.get("fromAirporttLabel")) + " " + CalendarUtils.getTime("" + scheduleMap.get("departureDateTime"), "yyyy-MM-dd HH:mm"));
            tv_end_airport.setText(StringUtils.toString(scheduleMap.get("toAirporttLabel")) + " " + CalendarUtils.getTime("" + scheduleMap.get("arrivalDateTime"), "yyyy-MM-dd HH:mm"));
        }
    }

    private void showReasonChoose(final TextView tv_reason) {

        // The chosen index is stored as the view's tag, and submitRefundInfo converts it back to
        // pick the matching refundReasonTag.
        DialogHelper.getSelectDialog(this, "", refundReason, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tv_reason.setTag(i);
                tv_reason.setText(refundReason[i]);
                dialogInterface.dismiss();
            }

        }).show();

    }

    /**
     * Connects the camera icon to a choice dialog. Item 0 opens the multi-select album picker with
     * the remaining slots and the paths already picked. Item 1 starts the camera, which writes to
     * a new file named with a timestamp in external storage.
     */
    private void setUploadAttach(View viewAttach) {
        ImageView iv_camera = (ImageView) viewAttach.findViewById(R.id.iv_camera);
        ll_images = (LinearLayout) viewAttach.findViewById(R.id.ll_images);

        //选择相册或拍照
        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getSelectDialog(mContext, getResources().getStringArray(R.array.choose_picture_nobig),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    HaoUiUtil.openAblumMulti(PlaneTicketChangeActivity.this, RESULT_IMAGE, MAX_IMG, MAX_IMG - mUpload.size(), mSelectedNotUpload, onHandleResultCallBack);
                                } else if (i == 1) {
                                    // The output path is kept in TEMP_IMAGE_PATH and in tempFile
                                    // before launching, because the camera writes to the given
                                    // URI.
                                    TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".png";
                                    tempFile.add(TEMP_IMAGE_PATH);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(intent, RESULT_CAMERA);
                                }
                            }
                        }).show();
            }
        });
    }


    /**
     * 改签
     */
    private void doChangeTicketAction() {

        // The checks run in this order: passengers, replacement flight, rule agreement. The first
        // one that fails shows its toast and stops the submission.
        if (selectedPassenger == null || selectedPassenger.size() == 0) {
            ToastUtil.show(R.string.empty_passenger);
            return;
        }

        if (schedule == null) {
            ToastUtil.show(R.string.empty_select_change_flight);
            return;
        }

        if (chk_rule.isChecked() == false) {
            ToastUtil.show(R.string.chk_agree_change_rule);
            return;
        }

        // Nothing is sent until the user accepts this confirmation.
        UIHelper.showConfirm(mContext, "确定要" + title + "吗？", new UIHelper.onSureClickListener() {
            @Override
            public void onSureClick() {
                // Ids are joined with commas and no trailing separator, so [3, 7] gives 3,7.
                String passengersIds = "";
                for (int i = 0; i < selectedPassenger.size(); i++) {
                    passengersIds += selectedPassenger.get(i);
                    if (i < selectedPassenger.size() - 1) {
                        passengersIds += ",";
                    }
                }
                Map<String, Object> mapParas = new HashMap<>();
                mapParas.put("r", "ticketOrder/updateStatus");
                mapParas.put("id", orderId);
                // The flight fields come from the chosen replacement schedule, while
                // ticketFlightID is the original flight's id. endorseType is always sent with the
                // same value.
                mapParas.put("actionStatus", 701);
                mapParas.put("ticketFlightID", scheduleMap.get("id"));
                mapParas.put("passengersIDs", passengersIds);
                mapParas.put("flightNo", schedule.getFlightNo());
                mapParas.put("departureDateTime", schedule.getDepartureDateStr());
                mapParas.put("arrivalDateTime", schedule.getArrivalDateStr());
                mapParas.put("cabinCode", schedule.getCabinCode());
                mapParas.put("cabinRank", schedule.getCabinRank());
                mapParas.put("endorseType", "RESCHEDULE_UPGRADE");
                mapParas.put("remarks", et_remark.getText().toString());
                //参数说明：
                // id：订单id
                // actionStatus=701 （改签）
                // ticketFlightID 以前订单存在的机票id，注意：不是flightID改签的机票id
                // passengersIDs 选中乘客的id 多个id之间用逗号隔开
                // flightNo 航班号
                // remarks 备注

                requestData(mapParas, new OnRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // After the success alert is acknowledged, the order detail screen is
                        // closed and an event carrying rdo_change_order is posted before this
                        // screen finishes.
                        UIHelper.showAlert(mContext, getResources().getString(R.string.submit_apply), new UIHelper.onSureClickListener() {
                            @Override
                            public void onSureClick() {
                                //关闭订单详情页面
                                ActivityManager.getInstance().finishActivity(PlaneOrderDetailActivity.class);
                                Message msg = new Message();
                                msg.what = R.id.rdo_change_order;
                                EventBus.getDefault().post(new PlaneOrderEvent(msg));
                                finish();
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
                }, true, 0);
            }
        });

    }

    /**
     * 退票
     */
    private void doRefundTicketAction() {

        //先验证合法性，再提交申请
        if (selectedPassenger == null || selectedPassenger.size() == 0) {
            ToastUtil.show(R.string.empty_passenger);
            return;
        }

        // Refunds need the flight checkbox as well as the rule checkbox. Both are set by
        // addRefundFlightInfo.
        if (chk_select_flight.isChecked() == false) {
            ToastUtil.show(R.string.empty_refund_flight);
            return;
        }
        if (chk_rule.isChecked() == false) {
            ToastUtil.show(R.string.chk_agree_change_rule);
            return;
        }

        UIHelper.showConfirm(mContext, "确定要" + title + "吗？", new UIHelper.onSureClickListener() {
            @Override
            public void onSureClick() {
                // Progress starts here, before submitRefundInfo, and is dismissed in that
                // request's completion callback.
                showProgress();
                submitRefundInfo();
            }
        });

    }

    /**
     * Posts the refund with actionStatus 601, the joined passenger ids, the reason tag and the
     * remark. It is reached from the confirmation and also from uploadImgSuccess once every image
     * is uploaded. An exception while building the request is printed, and then nothing is sent.
     */
    private void submitRefundInfo() {

        try {
            String passengersIds = "";
            for (int i = 0; i < selectedPassenger.size(); i++) {
                passengersIds += selectedPassenger.get(i);
                if (i < selectedPassenger.size() - 1) {
                    passengersIds += ",";
                }
            }

            Map<String, Object> mapParas = new HashMap<>();
            mapParas.put("r", "ticketOrder/updateStatus");
            mapParas.put("id", orderId);
            mapParas.put("actionStatus", 601);
            mapParas.put("ticketFlightID", scheduleMap.get("id"));
            mapParas.put("passengersIDs", passengersIds);

            // The tag holds the picked index, so tag 2 sends changeTicket.
            mapParas.put("refundReason", refundReasonTag[StringUtils.toInt(tv_reason.getTag())]); //退票原因
            mapParas.put("remarks", et_remark.getText().toString());

            //参数说明：
            // id：订单id
            // actionStatus=601 （退票）
            // ticketFlightID 以前订单存在的机票id
            // passengersIDs 选中乘客的id 多个id之间用逗号隔开
            // refundReason 申请原因
            // remarks 备注
            requestData(mapParas, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    UIHelper.showAlert(mContext, getResources().getString(R.string.submit_apply), new UIHelper.onSureClickListener() {
                        @Override
                        public void onSureClick() {
                            finish();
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
            }, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompressSuccessed(String imgPath) {
        // Logs the compressed size in whole kilobytes.
        UIHelper.HxLog("压缩后文件大小----------->" + new File(imgPath).length() / 1024);
        // Each compressed path is added once. With three picked images, uploading waits until
        // three compressed paths are collected, then starts from index 0, and uploadImgSuccess
        // moves on to the later indexes.
        if (!mSelectedNotUploadCompressed.contains(imgPath)) {
            mSelectedNotUploadCompressed.add(imgPath);
        }
        if (mSelectedNotUploadCompressed.size() == mSelectedNotUpload.size()) {
            uploadImg(mSelectedNotUploadCompressed.get(0));
        }
    }

    @Override
    public void onCompressFailed(String msg) {
        // A compression failure ends the progress and shows its message. Paths already compressed
        // stay in the list.
        dismissProgress();
        ToastUtil.show(msg);
    }

    /**
     * 上传图片到七牛
     *
     * @param imgPath 本地文件路径
     */
    private void uploadImg(final String imgPath) {

        // Uploads one image. It checks that the file exists, asks the server for an upload token
        // using the file's MD5, size and format, and then either reuses the preview URL when the
        // server reports the file is already stored or posts the bitmap to the upload server in a
        // background task. Both routes end in uploadImgSuccess, which moves on to the next image.
        final File file = new File(imgPath);
        if (StringUtils.isEmpty(imgPath) || !file.exists()) {
            dismissProgress();
            Toast.makeText(this, "图像不存在，上传失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> paraMap = new HashMap<>();//获取七牛token
        paraMap.put("r", "qiniu/getUploadTokenForQiniu");
        paraMap.put("md5", EncryptUtils.getFileMD5(file));
        paraMap.put("filesize", file.length() + "");
        paraMap.put("filetype", FileUtil.getFileFormat(imgPath));

        requestData(paraMap, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> info = (Map<String, Object>) result.get("results");
                if (info != null && info.size() > 0) {
                    final String uploadToken = StringUtils.toString(info.get("uploadToken"));
                    final String uploadServer = StringUtils.toString(info.get("uploadServer"));
                    final String urlPreview = StringUtils.toString(info.get("urlPreview"));
                    // The flag is turned into a string and parsed, so any value other than true,
                    // in any case, counts as not stored.
                    final boolean isFileExistInQiniu = Boolean.parseBoolean(StringUtils.toString(info.get("isFileExistInQiniu"))); // 文件是否已经存在于七牛
                    if (isFileExistInQiniu) {
                        uploadImgSuccess(urlPreview);
                    } else {
                        AsyncTask<String, String, Map<String, Object>> upload = new AsyncTask<String, String, Map<String, Object>>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Map<String, Object> doInBackground(String... params) {
                                Map<String, String> paraMap = new HashMap<String, String>();
                                paraMap.put("token", uploadToken);
                                Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getPath());
                                Map<String, Object> map = null;
                                try {
                                    // An exception is caught and leaves map null, and
                                    // onPostExecute reports that as a failed upload.
                                    map = UpData.upPicAndTextForPost1(uploadServer, paraMap, bitmap);
                                } catch (Exception e) {
                                }
                                return map;
                            }

                            @Override
                            protected void onPostExecute(Map<String, Object> result) {
                                super.onPostExecute(result);
                                Log.e("result", "" + result);
                                // Only a non-empty response counts as success; its urlPreview is
                                // recorded as the uploaded address.
                                if (result != null && result.size() > 0) {
                                    final String qiniufilepath = "" + result.get("urlPreview");
                                    uploadImgSuccess(qiniufilepath);
                                } else {
                                    ToastUtil.show("上传失败");
                                    dismissProgress();
                                }
                            }
                        };
                        upload.execute();
                    }
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, false, 1);
    }

    //添加已经上传成功的图片
    private void uploadImgSuccess(String successFileUrl) {
        // Records an uploaded URL and uses the new size of mFiles as the next index. With three
        // compressed paths, mFiles has size 1 after the first upload, so path 1 goes next; after
        // the third upload, the refund is submitted.
        HuImage huImage = new HuImage();
        huImage.setUri(successFileUrl);
        huImage.setIsUploadSuccess(true);
        mFiles.add(huImage);
        UIHelper.HxLog("已经上传的图片+" + mFiles.size() + "   " + successFileUrl);
        if (mFiles.size() < mSelectedNotUploadCompressed.size()) {
            uploadImg(mSelectedNotUploadCompressed.get(mFiles.size()));
        } else {
            UIHelper.HxLog("图片全部上传成功");
            for (int i = 0; i < mFiles.size(); i++) {
                UIHelper.HxLog("已经上传的图片+" + mFiles.get(i).getUri());
            }
            submitRefundInfo();
        }
    }

    /**
     * 上传申请凭证
     */
    HaoUiUtil.OnHandleResultCallBack onHandleResultCallBack = new HaoUiUtil.OnHandleResultCallBack() {

        @Override
        public void onSuccess(int requestCode, ArrayList<HuImage> photoList) {

            // The preview row is rebuilt from the returned list each time. mSelectedNotUpload only
            // grows, gaining the paths it does not already hold.
            ll_images.removeAllViews();
            // Thumbnails are square, with a side taken from getGridItemWidth and MAX_IMG passed as
            // the count.
            int itemWidth = UIHelper.getGridItemWidth(mContext, MAX_IMG, 80, 20, 5);
            if (photoList != null && photoList.size() > 0) {
                for (int i = 0; i < photoList.size(); i++) {
                    final String filePath = photoList.get(i).getUri();
                    if (!mSelectedNotUpload.contains(filePath)) {
                        mSelectedNotUpload.add(filePath);
                    } else {
                        UIHelper.HxLog("已经选择了图片:" + filePath);
                    }
                    final Icons bean = new Icons();
                    bean.setLocalFile(filePath);
                    final ImageView imageView = new ImageView(mContext);
                    imageView.setImageURI(Uri.parse(filePath));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                            itemWidth);
                    layoutParams.setMargins(DisplayUtil.dip2px(mContext, 5.0F), 0, 0, 0);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Deletion asks for confirmation, then removes only this thumbnail
                            // view from the row.
                            UIHelper.showConfirm(mContext, "是否要删除该图片？", new UIHelper.onSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    ll_images.removeView(imageView);
                                }
                            });
                            return true;
                        }
                    });
                    // add images to images group
                    ll_images.addView(imageView);
                }
            }

        }

        @Override
        public void onFail(int requestCode, String errorMsg) {
            UIHelper.HxLog(" requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored before the request code is
        // checked.
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode) {
            case REQ_SELECT_FLIGHT: //选择机票
                // A chosen flight is stored, and step two is rebuilt so the replacement slot shows
                // it. The rebuild also reassigns chk_rule to the new rule view. ll_steps_parent
                // must already exist, which holds once a step builder has run.
                schedule = (Schedule) data.getSerializableExtra("SCHDULE_TO");
                if (schedule != null) {
                    ll_steps_parent[1].removeAllViews();
                    View viewChangeFlightOriginal = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
                    ll_steps_parent[1].addView(viewChangeFlightOriginal);
                    addChangeFlightInfo(viewChangeFlightOriginal, true);
                    View viewChangeFlight = getLayoutInflater().inflate(R.layout.layout_step_flight_item, null);
                    ll_steps_parent[1].addView(viewChangeFlight);
                    addChangeFlightInfo(viewChangeFlight, false);
                    View viewRule = getLayoutInflater().inflate(R.layout.item_rules, null);
                    ll_steps_parent[1].addView(viewRule);
                    addRule(viewRule);
                }
                break;
            case SELECT_TOOL_FLIGHT_DATE: //航班日期
                // Shows the returned day string in the flight date field.
                et_flightDate.setText(data.getStringExtra("order_day_str"));
                break;
            default:
                break;
        }
    }

    /**
     * Must stay a constant expression, because it is a case label in onActivityResult.
     */
    private static final int SELECT_TOOL_FLIGHT_DATE = 1003;//选择航班日期


    /**
     * Static, so the latest camera output path is shared by every instance of this screen.
     */
    private static String TEMP_IMAGE_PATH;
}
