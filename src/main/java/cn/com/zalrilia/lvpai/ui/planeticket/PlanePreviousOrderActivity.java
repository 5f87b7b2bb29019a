/*
 * Shows a round-trip flight booking summary built from intent extras, lets the user pick or remove
 * passengers and enter contact details, and hands the finished order to a shared callback.
 * initView reads every extra and inflates the same schedule row layout twice, once for the outward
 * leg and once for the return. initData then fills those rows, the date and the contact fields,
 * while addEvent wires the buttons. Passengers are chosen in PassengerListActivity, and
 * onActivityResult rebuilds the rows from mSelectedModel. The fields read from the intent are
 * shared state that the submit button packs into a PlaneOrder.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.bean.Passenger;
import cn.com.zalrilia.lvpai.bean.PlaneOrder;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.DateSelectListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import java.util.ArrayList;

public class PlanePreviousOrderActivity extends AppBaseActivity {

    private Context mContext;

    private String beginFlightNum;

    private String backFlightNum;

    // 出发机场信息
    private Airport beginAirport;

    private String itemID;

    private String photographerID;

    private String photobaseID;

    // 结束机场信息
    private Airport endAirport;

    // Go and back time

    private Day beginDay;

    private Day backDay;

    private String beginTime;

    private String backTime;

    /**
     * Contact phone from the intent, replaced in initData by the logged-in user's phone when
     * blank; it only seeds txt_phone, and the order takes the edited text instead.
     */
    private String phone;
    private String name;
    // begin view

    private View goView;

    private TextView tv_begin_address;

    private TextView tv_end_address;

    private TextView tv_time;


    // go back view

    private View backView;

    private TextView tv_back_begin_address;

    private TextView tv_back_end_address;

    private TextView tv_back_time;

    /**
     * Request code that onActivityResult matches to recognise the passenger list's result.
     */
    private static final int REQ_PASSENGERS = 1;

    private Button btn_finish;

    private EditText txt_phone;

    private EditText txt_contactor;

    private EditText txt_remark;

    private LinearLayout ll_passengers;

    private RelativeLayout rl_order_day;

    private TextView tv_takephotodate;

    private ImageButton btn_addpassenger;

    private LinearLayout ll_views;

    private LinearLayout ll_contactor;

    /**
     * Selected passengers; starts from the plane_passengers extra, is replaced whole by each OK
     * result from the passenger list, and shrinks as rows are deleted. It may be null, which the
     * submit check and intiPassengers both treat like an empty list.
     */
    private ArrayList<Passenger> mSelectedModel;

    /**
     * Passed unchanged, together with paymentType, to the date selection screen when the date is
     * chosen again.
     */
    private int pageType;

    private String paymentType;

    /**
     * Date shown at the top and sent as selectedDate on reselection; initData and the reselect
     * listener both call getDayStr on it, so the intent must carry it.
     */
    private Day orderDay;

    /**
     * Intent action; only the value PLANE_ORDER_ACTION makes the date and both flight rows
     * clickable for reselection.
     */
    private String mAction;

    private String remark;

    @Override
    public void initView() {
        // Reads all extras before any view is filled; initData and the click handlers rely on
        // these fields, so they must run after this method.
        setContentView(R.layout.activity_plane_previous_order);
        mContext = this;
        Intent intent = getIntent();
        mAction = intent.getAction();
        itemID = intent.getStringExtra("itemID");
        photographerID = intent.getStringExtra("photographerID");
        paymentType = intent.getStringExtra("paymentType");
        pageType = intent.getIntExtra("pageType", 0);
        photobaseID = intent.getStringExtra("photobaseID");
        mSelectedModel = intent.getParcelableArrayListExtra("plane_passengers");
        orderDay = (Day) intent.getSerializableExtra("orderDay");
        beginDay = (Day) intent.getSerializableExtra("beiginDay");
        backDay = (Day) intent.getSerializableExtra("backDay");
        beginTime = intent.getStringExtra("beginTime");
        backTime = intent.getStringExtra("backTime");
        beginAirport = (Airport) intent.getSerializableExtra("begin_airport");
        endAirport = (Airport) intent.getSerializableExtra("end_airport");
        name = intent.getStringExtra("contactor");
        phone = intent.getStringExtra("phone");
        remark = intent.getStringExtra("remark");
        beginFlightNum = intent.getStringExtra("beginFlightNum");
        backFlightNum = intent.getStringExtra("backFlightNum");

        initHeader(this, R.string.title_add_passenger);
        rl_order_day = (RelativeLayout) findViewById(R.id.rl_order_day);
        tv_takephotodate = (TextView) findViewById(R.id.tv_takephotodate);
        btn_addpassenger = (ImageButton) findViewById(R.id.btn_addpassenger);
        ll_views = (LinearLayout) findViewById(R.id.ll_views);


        // Inflating with a null parent and then adding to ll_views lets one layout serve twice.
        // Each row's children are looked up on that row's own root, not on the activity, because
        // both rows carry the same ids.
        goView = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
        ll_views.addView(goView);
        TextView tv_gotype = (TextView) goView.findViewById(R.id.tv_type);
        tv_gotype.setText("去");
        tv_gotype.setTextColor(getResources().getColor(R.color.plane_go));
        tv_time = (TextView) goView.findViewById(R.id.tv_time);
        tv_begin_address = (TextView) goView.findViewById(R.id.tv_begin_address);
        tv_end_address = (TextView) goView.findViewById(R.id.tv_end_address);


        backView = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
        ll_views.addView(backView);
        TextView tv_backtype = (TextView) backView.findViewById(R.id.tv_type);
        tv_backtype.setText("返");
        tv_backtype.setTextColor(getResources().getColor(R.color.plane_back));
        tv_back_time = (TextView) backView.findViewById(R.id.tv_time);
        tv_back_begin_address = (TextView) backView.findViewById(R.id.tv_begin_address);
        tv_back_end_address = (TextView) backView.findViewById(R.id.tv_end_address);


        ll_passengers = (LinearLayout) findViewById(R.id.ll_passengers);
        // Starts with no passenger rows and a hidden contact section; intiPassengers shows the
        // contact section once there is at least one passenger.
        ll_passengers.removeAllViews();
        ll_contactor = (LinearLayout) findViewById(R.id.ll_contactor);
        ll_contactor.setVisibility(View.GONE);
        txt_contactor = (EditText) findViewById(R.id.txt_contactor);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_remark = (EditText) findViewById(R.id.txt_remark);
        btn_finish = (Button) findViewById(R.id.btn_finish);
    }

    @Override
    public void addEvent() {
        // Passes the current selection with request code REQ_PASSENGERS, so the chosen list comes
        // back through onActivityResult.
        btn_addpassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(PassengerListActivity.SELECTED_PASSENGERS, mSelectedModel);
                UIHelper.startActivityForResultWithBundle(PlanePreviousOrderActivity.this, PassengerListActivity.class, "", REQ_PASSENGERS, bundle);
            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: passengers, contact name, then phone. Only the first
                // failure is shown as a toast, and the remark may be empty.
                if (mSelectedModel == null || mSelectedModel.size() == 0) {
                    ToastUtil.show(R.string.tip_select_passengers);
                } else {
                    if (StringUtils.isEmpty(txt_contactor.getText().toString())) {
                        ToastUtil.show(R.string.tip_input_name);
                    } else if (StringUtils.isEmpty(txt_phone.getText().toString())) {
                        ToastUtil.show(R.string.tip_input_phone);
                    } else {
                        // Contact fields are read from the edit boxes at click time, so edits made
                        // after initData are included; the other values are the extras as
                        // received.
                        PlaneOrder bean = new PlaneOrder();
                        bean.setBeginAirport(beginAirport);
                        bean.setBackAirport(endAirport);
                        bean.setBeginTime(beginTime);
                        bean.setBeginDay(beginDay);
                        bean.setBackTime(backTime);
                        bean.setBackDay(backDay);
                        bean.setOrderDay(orderDay);
                        bean.setName(txt_contactor.getText().toString());
                        bean.setPhone(txt_phone.getText().toString());
                        bean.setRemark(txt_remark.getText().toString());
                        bean.setBeginFlightNum(beginFlightNum);
                        bean.setBackFlightNum(backFlightNum);
                        bean.setmSelectedModel(mSelectedModel);
                        // Without a registered callback nothing happens past validation. With one,
                        // the earlier booking screens are closed first, then the order is
                        // delivered and this activity finishes.
                        if (DateSelectListener.getmCallBack() != null) {
                            ActivityManager.getInstance().finishActivity(DateSelectActivity.class);
                            ActivityManager.getInstance().finishActivity(PlaneAirportActivity.class);
                            ActivityManager.getInstance().finishActivity(PlaneDateSelectActivity.class);
                            ActivityManager.getInstance().finishActivity(PlaneGoActivity.class);
                            ActivityManager.getInstance().finishActivity(PlaneBackActivity.class);
                            DateSelectListener.getmCallBack().onSelectedAllInfo(9, bean, null, null);
                            PlanePreviousOrderActivity.this.finish();
                        }
                    }
                }
            }
        });

        // Checking emptiness first keeps equals from running on a null action.
        if (!StringUtils.isEmpty(mAction) && mAction.equals("PLANE_ORDER_ACTION")) {
            rl_order_day.setOnClickListener(clickToSelectOrderDayListener);
            goView.setOnClickListener(clickToSelectOrderDayListener);
            backView.setOnClickListener(clickToSelectOrderDayListener);
        }
    }

    @Override
    public void initData() {
        // Any exception, such as a null date, time or airport extra, skips the remaining setters
        // and is only printed, so later fields stay blank.
        try {
            UserInfoResult userLogin = UserInfoUtils.getLoginInfo(this);
            if (userLogin != null && StringUtils.isEmpty(phone)) {
                // The logged-in user's phone fills in only when no phone was passed in the intent,
                // and this must run before txt_phone is filled.
                phone = userLogin.getPhone();
            }
            // Passes the stored pattern and the display pattern to CalendarUtils.getTime, turning
            // a yyyy-MM-dd string into the form with Chinese year, month and day characters.
            tv_takephotodate.setText(CalendarUtils.getTime(orderDay.getDayStr(), "yyyy-MM-dd", "yyyy年MM月dd日"));
            // Flight times arrive with seconds; the display pattern drops the year and the
            // seconds.
            tv_time.setText(CalendarUtils.getTime(beginTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
            tv_begin_address.setText(beginAirport.getAirportName());
            tv_end_address.setText(endAirport.getAirportName());

            tv_back_time.setText(CalendarUtils.getTime(backTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));

            // The return leg reverses the airports: it departs from endAirport and lands at
            // beginAirport, so both rows use the same two Airport objects.
            tv_back_begin_address.setText(endAirport.getAirportName());
            tv_back_end_address.setText(beginAirport.getAirportName());

            txt_contactor.setText(StringUtils.toString(name));
            txt_phone.setText(StringUtils.toString(phone));
            txt_remark.setText(StringUtils.toString(remark));
            // Builds rows for passengers carried in by the intent, so a screen opened with a
            // selection shows it at once.
            intiPassengers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQ_PASSENGERS with data replaces the selection; a cancelled pick
        // keeps the previous list and rows.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_PASSENGERS) {
                if (data != null) {
                    // The whole list is replaced, not merged, and intiPassengers rebuilds every
                    // row from it.
                    mSelectedModel = data.getParcelableArrayListExtra("SELECTED_PASSENGERS");
                    intiPassengers();
                }
            }
        }
    }

    private void intiPassengers() {
        // For a null or empty list the existing rows are cleared and the contact section is
        // hidden.
        if (mSelectedModel != null && mSelectedModel.size() > 0) {
            ll_contactor.setVisibility(View.VISIBLE);
            ll_contactor.setAnimation(AnimationUtils.loadAnimation(this, R.anim.gf_flip_horizontal_in));
            // Clearing before adding keeps repeated calls from duplicating rows.
            ll_passengers.removeAllViews();
            for (int i = 0; i < mSelectedModel.size(); i++) {
                final Passenger bean = mSelectedModel.get(i);
                // Each row captures its own bean and view in final locals, so its delete handler
                // removes exactly that pair.
                final View viewItem = this.getLayoutInflater().inflate(R.layout.item_passenger, null);
                if (viewItem != null) {
                    // The shared row layout has a selection box and a delete button; here the box
                    // is hidden and the delete button shown.
                    View chk_select = viewItem.findViewById(R.id.chk_select);
                    chk_select.setVisibility(View.GONE);
                    ImageButton btn_delete = (ImageButton) viewItem.findViewById(R.id.btn_delete);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog comes from MaterialDialog.getmInstance and is checked for
                            // null; its negative button only dismisses it.
                            final MaterialDialog mMaterialDialog = MaterialDialog.getmInstance(PlanePreviousOrderActivity.this);
                            if (mMaterialDialog != null) {
                                mMaterialDialog.setTitle("提示").setMessage(getResources().getString(R.string.remove_passenger_confirm)).setNegativeButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                    }
                                }).setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        // Deleting the last passenger leaves the contact section
                                        // visible, since only intiPassengers hides it; the submit
                                        // check then catches the empty list.
                                        ll_passengers.removeView(viewItem);
                                        // remove by object: positions shift after earlier deletions
                                        mSelectedModel.remove(bean);
                                    }
                                }).show();
                            }
                        }
                    });
                    // Fills name, passenger type, card type and card number by pairing the id
                    // array with the value array position by position.
                    TextViewUtils.setTextViewText(viewItem, new int[]{R.id.tv_name, R.id.tv_passengertype, R.id.tv_cardtype, R.id.tv_cardnum}, new Object[]{StringUtils.toString(bean.getName()), StringUtils.toString(bean.getType()), StringUtils.toString(bean.getCardType()), StringUtils.toString(bean.getCardNum())});
                    ll_passengers.addView(viewItem);
                }
            }
        } else {
            ll_passengers.removeAllViews();
            ll_contactor.setVisibility(View.GONE);
        }
    }

    /**
     * 重新选择日期
     */
    private View.OnClickListener clickToSelectOrderDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reopens date selection with the same item, photographer, base and payment context as
            // the first pass, plus the current date as selectedDate.
            Bundle bundle = new Bundle();
            bundle.putString("photobaseID", photobaseID);
            bundle.putInt("pageType", pageType);
            // String concatenation sends a missing paymentType as the four-character text null
            // rather than as an absent value.
            bundle.putString("paymentType", "" + paymentType);
            bundle.putString("itemID", itemID);
            bundle.putString("photographerID", photographerID);
            bundle.putString("selectedDate", orderDay.getDayStr());
            // The same date-and-flight chain as the first time: the series' ticket count and action.
            bundle.putInt("airTicketCount", DateSelectListener.getmPageType());
            // Started without a request code, so no result reaches onActivityResult, and this
            // screen stays open beneath the new one.
            UIHelper.startActivity(PlanePreviousOrderActivity.this, DateSelectActivity.class, "selectSeriesDate", bundle);
        }
    };

}
