/*
 * Builds the screen that turns one chosen outbound flight into a ticket order. initView reads the
 * flight, policy ids, per-passenger-type price data and fare rules from the launching Intent, then
 * inflates a flight summary. addEvent wires passenger picking and the submit button. Passengers
 * picked on PassengerListActivity come back through onActivityResult, which replaces the shared
 * mSelectedPassengers list and calls initPassenger to rebuild the passenger rows, the per-type
 * price rows and the totals kept in totalPrice. Submit checks the contact fields, sends the order
 * with that totalPrice and, on success, closes the schedule screens and opens the order detail.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Passenger;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.bean.SerializableMap;
import cn.com.zalrilia.lvpai.bean.Ticket;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 创建机票订单
 */
public class CreateOrderActivity  extends AppBaseActivity{
    /** 乘机人添加标示 **/
    private static final int REQ_PASSENGER = 101;
    /**
     * Holds the flight summary, which initView adds only when a schedule came with the Intent.
     */
    private LinearLayout ll_views; //去程视图父级布局
    private Button btn_add_people;//添加乘机人
    private EditText et_name;//姓名
    private EditText et_phone;//手机号码
    private EditText et_remark;//备注

    /**
     * Visible only while at least one passenger is selected. initPassenger toggles it together
     * with ll_submit, always the opposite of btn_add_people.
     */
    private LinearLayout ll_passenger_view;//乘机人选择父视图
    private Button btn_select;//选择添加
    private LinearLayout ll_passengers;//已选乘机人列表

    /**
     * Rebuilt on every initPassenger call. calculatePrice appends one price row for each passenger
     * type whose count is above zero.
     */
    private LinearLayout ll_people;//总价项父视图
    private String policyIds;//参数
    private Schedule scheduleTo;//去程
    /**
     * Price data from the Intent extra "PARAM_ITEM". initPassenger reads its "aduPriceInfo",
     * "chdPriceInfo" and "infPriceInfo" entries as nested maps.
     */
    private Map<String,Object> itemValue;//去程
    //选中的乘机人
    private ArrayList<Passenger> mSelectedPassengers = new ArrayList<>();
    private LayoutInflater mInflater;
    private LinearLayout ll_submit;//提交订单结构
    private Button btn_submit;//提交

    /**
     * Reset to 0 and recomputed on each initPassenger call, then sent as "ticketTotalPrice", so it
     * matches the passengers shown at the last rebuild. It stays 0 until a passenger result
     * arrives.
     */
    private double totalPrice;//订单总价

    private TextView tv_pricesum;//票价
    private TextView tv_servicesum;//手续费
    private TextView tv_taxsum;//燃油及机场建设费
    private TextView tv_returnsum;//改签每次收费
    private TextView tv_total;//总价
    @Override
    public void initView() {
        setContentView(R.layout.activity_create_order);
        initHeader(this,"创建订单");
        mInflater=LayoutInflater.from(this);

        Intent intent=getIntent();
        // The caller must supply "PARAM_ITEM", because sMap is dereferenced here with no null
        // check. The other extras may be absent.
        scheduleTo= (Schedule) intent.getSerializableExtra("SCHDULE_TO");
        policyIds=intent.getStringExtra("POLICY");
        SerializableMap sMap= (SerializableMap) intent.getSerializableExtra("PARAM_ITEM");
        itemValue=sMap.getMap();
        String rules=intent.getStringExtra("RULES");

        ll_views= (LinearLayout) findViewById(R.id.ll_views);
        btn_select= (Button) findViewById(R.id.btn_select);
        btn_add_people= (Button) findViewById(R.id.btn_add_people);

        // Starting state: only the add button shows. The passenger list and submit bar stay hidden
        // until initPassenger finds passengers.
        btn_add_people.setVisibility(View.VISIBLE);

        ll_passenger_view= (LinearLayout) findViewById(R.id.ll_passenger_view);
        ll_passenger_view.setVisibility(View.GONE);
        ll_passengers= (LinearLayout) findViewById(R.id.ll_passengers);

        ll_people= (LinearLayout) findViewById(R.id.ll_people);
        // Cleared so that the only price rows are the ones calculatePrice appends later.
        ll_people.removeAllViews();

        et_name= (EditText) findViewById(R.id.et_name);
        et_phone= (EditText) findViewById(R.id.et_phone);
        et_remark= (EditText) findViewById(R.id.et_remark);

        ll_submit= (LinearLayout) findViewById(R.id.ll_submit);
        ll_submit.setVisibility(View.GONE);
        btn_submit= (Button) findViewById(R.id.btn_submit);

        tv_pricesum= (TextView) findViewById(R.id.tv_pricesum);
        tv_servicesum= (TextView) findViewById(R.id.tv_servicesum);
        tv_taxsum= (TextView) findViewById(R.id.tv_taxsum);
        tv_returnsum= (TextView) findViewById(R.id.tv_returnsum);
        tv_total= (TextView) findViewById(R.id.tv_total);

        // The summary is labelled 去程, uses the child-style background and gets the fare rules text
        // passed in as RULES.
        if(scheduleTo!=null){
            View viewTo=mInflater.inflate(R.layout.item_creatorder_scheduleselected,null);
            ll_views.addView(viewTo);
            setTextViewData(viewTo,scheduleTo,"去程", R.drawable.tv_bg_radius_child,rules);
        }
    }


    /**
     * The ids array and the values array below are paired by position, so they must keep the same
     * order and length. Dates and times are formatted from the schedule's start and end times with
     * CalendarUtils.getTime.
     */
    private void setTextViewData(View view, Schedule item, String status, int res,String rules){
        //status 区分去程和返程
        TextView tv_str= (TextView) view.findViewById(R.id.tv_str);
        tv_str.setText(status);
        tv_str.setBackgroundResource(res);
        TextViewUtils.setTextViewText(view,
                new int[]{
                        R.id.tv_line,//北京-青岛
                        R.id.tv_date,//（yyyy-MM-dd）
                        R.id.tv_airpoint_company,//海南航空
                        R.id.tv_type,//经济仓
                        R.id.tv_start_time,//9:40
                        R.id.tv_num,//中756
                        R.id.tv_endTime,//10:50
                        R.id.tv_start_airport,//大兴国际机场
                        R.id.tv_end_airport//胶东国际机场（经停）
                },
                new Object[]{
                        item.getStartPoint().getShortName()+" - "+item.getEndPoint().getShortName(),
                        CalendarUtils.getTime(item.getStartTime(),"yyyy-MM-dd"),
                        item.getStartAiportCompany(),
                        item.getSeatType(),
                        CalendarUtils.getTime(item.getStartTime(),"HH:mm"),
                        item.getPlaneModel(),
                        CalendarUtils.getTime(item.getEndTime(),"HH:mm"),
                        item.getStartAirport(),
                        item.getEndAirport()
                });

        TextView tv_note= (TextView) view.findViewById(R.id.tv_note);
        // The note line is never shown on this screen.
        tv_note.setVisibility(View.GONE);
        final TextView tv_content= (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(rules);
        final TextView tv_rule_str= (TextView) view.findViewById(R.id.tv_rule_str);
        // Tapping the rule title toggles the rules text. The right-hand arrow becomes arrow_upm
        // when the text is expanded and arrow_down when it is collapsed.
        tv_rule_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id=R.drawable.arrow_down;
                if(tv_content.getVisibility()== View.VISIBLE){
                    id=R.drawable.arrow_down;
                    tv_content.setVisibility(View.GONE);
                }else{
                    id=R.drawable.arrow_upm;
                    tv_content.setVisibility(View.VISIBLE);
                }
                Drawable drawable = getResources().getDrawable(id);
                // The bounds are required because setCompoundDrawables, unlike
                // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without
                // bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                tv_rule_str.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }
    @Override
    public void addEvent() {
        // Both buttons open PassengerListActivity with REQ_PASSENGER. This one passes nothing,
        // while btn_select hands over the current selection under "SELECTED_PASSENGERS".
        btn_add_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivityForResult(CreateOrderActivity.this,PassengerListActivity.class,REQ_PASSENGER);
            }
        });
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putParcelableArrayList("SELECTED_PASSENGERS",mSelectedPassengers);
                UIHelper.startActivityForResultWithBundle(CreateOrderActivity.this,PassengerListActivity.class,"",REQ_PASSENGER,bundle);
            }
        });
        //提交订单
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: passengers, then contact name, then phone. The first
                // failure focuses its field or shows a toast, and nothing is sent. The remark is
                // optional.
                if(mSelectedPassengers!=null&&mSelectedPassengers.size()!=0)
                {
                    if(StringUtils.isEmpty(et_name.getText().toString())){
                        et_name.requestFocus();
                        ToastUtil.show(R.string.hint_contactor_name);
                    }else if(StringUtils.isEmpty(et_phone.getText().toString())){
                        et_phone.requestFocus();
                        ToastUtil.show(R.string.hint_contactor_phone);
                    }else{
                        //创建订单
                        String passengersIDs="";
                        Map<String,Object> params=new HashMap<>();
                        // Each id is followed by a comma, then everything from the last comma on
                        // is cut off. For example, ids 7 and 9 give "7,9," and then "7,9". The
                        // non-empty check above guarantees at least one comma exists.
                        for(int i=0;i<mSelectedPassengers.size();i++){
                            passengersIDs+=mSelectedPassengers.get(i).getId();
                            passengersIDs+=",";
                        }
                        //去掉最后一个,
                        passengersIDs=passengersIDs.substring(0,passengersIDs.lastIndexOf(","));
                        // "r" names the server route. The flight is sent as JSON built by
                        // Schedule.getJSONStr, next to the policy ids from the Intent.
                        params.put("r","ticketOrder/create");
                        params.put("passengersIDs",passengersIDs);
                        params.put("contactPerson",et_name.getText().toString());
                        params.put("contactPhone",et_phone.getText().toString());
                        params.put("notes",et_remark.getText().toString());
                        params.put("departureFlight",new Schedule().getJSONStr(scheduleTo));
                        params.put("departurePolicyIds",policyIds);
                        // This is the total from the most recent initPassenger rebuild.
                        params.put("ticketTotalPrice",totalPrice);
                        showProgress("正在提交订单...");
                        // The progress dialog shown just above is dismissed in onCompleted.
                        requestData(params, new OnRequestListener() {
                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                // The new order id is read from results.id and passed to the
                                // detail screen as "plane_order_id".
                                Map<String,Object> results= (Map<String, Object>) result.get("results");
                                Bundle bundle=new Bundle();
                                //生成订单成功
                                bundle.putString("plane_order_id", StringUtils.toString(results.get("id")));
                                // Asks ActivityManager to finish both schedule screens, then opens
                                // the order detail and finishes this screen.
                                ActivityManager.getInstance().finishActivity(ScheduleActivity.class);
                                ActivityManager.getInstance().finishActivity(ScheduleDetailActivity.class);
                                UIHelper.startActivity(CreateOrderActivity.this,PlaneOrderDetailActivity.class,bundle);
                                CreateOrderActivity.this.finish();
                            }
                            @Override
                            public void onFail(Map<String, Object> result) {

                            }
                            @Override
                            public void onCompleted() {
                                dismissProgress();
                            }
                        },false,0);
                    }
                }else{
                    ToastUtil.show("请选择乘机人");
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Any OK result that carries data is handled, whatever its requestCode. The returned list
     * fully replaces the selection. A missing or empty list clears it, and initPassenger then
     * shows the empty state.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //乘机人的返回
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Passenger>mSelected=data.getParcelableArrayListExtra("SELECTED_PASSENGERS");
            mSelectedPassengers.clear();
            if(mSelected!=null&&mSelected.size()>0){
                mSelectedPassengers.addAll(mSelected);
            }
            initPassenger();//初始化乘机人
        }
    }

    /**
     * 初始化乘机人
     */
    private void initPassenger(){
        try{

            // Everything returns to the no-passenger state first, so each call rebuilds from
            // scratch. An empty selection stops here, leaving totalPrice at 0 and only the add
            // button visible.
            totalPrice=0;
            btn_add_people.setVisibility(View.VISIBLE);
            ll_submit.setVisibility(View.GONE);
            ll_passenger_view.setVisibility(View.GONE);
            ll_people.removeAllViews();
            ll_passengers.removeAllViews();
            if(mSelectedPassengers==null||mSelectedPassengers.size()<=0){
                return;
            }
            btn_add_people.setVisibility(View.GONE);
            ll_submit.setVisibility(View.VISIBLE);
            ll_passenger_view.setVisibility(View.VISIBLE);
            int adultCount=0;
            int childCount=0;
            int babyCount=0;
            // A missing entry yields null, which makes calculatePrice return null, so that type
            // adds nothing to the totals.
            Map<String,Object> aduPriceInfo= (Map<String, Object>) itemValue.get("aduPriceInfo");
            Map<String,Object> chdPriceInfo= (Map<String, Object>) itemValue.get("chdPriceInfo");
            Map<String,Object> infPriceInfo= (Map<String, Object>) itemValue.get("infPriceInfo");

            for(int i=0;i<mSelectedPassengers.size();i++){
                Passenger item=mSelectedPassengers.get(i);
                // Type ids "1", "2" and "3" count as adult, child and infant. A passenger with any
                // other id still gets a row but is priced under no type.
                if(item.getTypeId().equals("1")){
                    adultCount+=1;
                }else if(item.getTypeId().equals("2")){
                    childCount+=1;
                }else if(item.getTypeId().equals("3")){
                    babyCount+=1;
                }
                final View itemView=mInflater.inflate(R.layout.item_passenger,null);
                itemView.findViewById(R.id.chk_select).setVisibility(View.GONE);
                final ImageButton btn_delete= (ImageButton) itemView.findViewById(R.id.btn_delete);
                btn_delete.setVisibility(View.VISIBLE);
                // The row's index is captured for the delete handler. After confirmation, that
                // index is removed and initPassenger redraws every row, so the indices of the
                // later rows are refreshed.
                final int currIndex=i;
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除当前乘机人
                        UIHelper.showConfirm(mContext, "确定要移除该联系人吗？", new UIHelper.onSureClickListener() {
                            @Override
                            public void onSureClick() {
                                //点击确定
                                ll_passengers.removeView(itemView);
                                mSelectedPassengers.remove(currIndex);
                                initPassenger();
                            }
                        });
                    }
                });
                TextViewUtils.setTextViewText(itemView,new int[]{
                        R.id.tv_name,
                        R.id.tv_passengertype,
                        R.id.tv_cardtype,
                        R.id.tv_cardnum
                },new Object[]{
                        item.getName(),
                        item.getType(),
                        item.getCardType(),
                        item.getCardNum()
                });
                ll_passengers.addView(itemView);
            }
            // The third argument only picks the row icon: 1 adult, 2 child, 3 baby.
            Ticket adultTicket= calculatePrice(aduPriceInfo, adultCount, 1);
            Ticket childTicket=calculatePrice(chdPriceInfo,childCount,2);
            Ticket babyTicket=calculatePrice(infPriceInfo,babyCount,3);

            //总底价
            double ticketPriceTotal=0;

            // Types with no price data give a null Ticket and are skipped in each of the three
            // sums.
            if(adultTicket!=null){
                ticketPriceTotal+=adultTicket.getTicketPriceTotal();
            }
            if(childTicket!=null){
                ticketPriceTotal+=childTicket.getTicketPriceTotal();
            }
            if(babyTicket!=null){
                ticketPriceTotal+=babyTicket.getTicketPriceTotal();
            }
            tv_pricesum.setText(StringUtils.toDecimal2String(ticketPriceTotal));

            double taxTotal=0;
            double extraFeeTotal=0;
            if(adultTicket!=null){
                taxTotal+=adultTicket.getTaxTotal();
                extraFeeTotal+=adultTicket.getExtraFeeTotal();
            }
            if(childTicket!=null){
                taxTotal+=childTicket.getTaxTotal();
                extraFeeTotal+=childTicket.getExtraFeeTotal();
            }
            if(babyTicket!=null){
                taxTotal+=babyTicket.getTaxTotal();
                extraFeeTotal+=babyTicket.getExtraFeeTotal();
            }
            tv_taxsum.setText(StringUtils.toDecimal2String(taxTotal));
            tv_servicesum.setText(StringUtils.toDecimal2String(extraFeeTotal));
            //总价
            totalPrice=ticketPriceTotal+taxTotal+extraFeeTotal;
            // The same sum is shown with a ￥ prefix and two decimals.
            tv_total.setText(StringUtils.getSpannableString("￥"+StringUtils.toDecimal2String(ticketPriceTotal+taxTotal+extraFeeTotal),2));
        }catch (Exception e){

        }

    }

    /*********
     * 计算机票的总价
     */
    private Ticket calculatePrice(Map<String,Object> item,int peopleCount,int peopleType){
        Ticket ticket=new Ticket();
        if(item==null||item.size()==0){
            return null;
        }
        ticket.setTicketPrice(StringUtils.toDouble(item.get("ticketPrice")));
        ticket.setDepartureTax(StringUtils.toDouble(item.get("departureTax")));
        ticket.setFuelTax(StringUtils.toDouble(item.get("fuelTax")));
        ticket.setExtraFee(StringUtils.toDouble(item.get("extraFee")));
        ticket.setPeopleCount(peopleCount);

        String peopleTypeStr="";
        Drawable initdrawable=null;
        // All three types use the same " X " prefix, so only the icon differs. An unknown type
        // leaves the icon null, and it is skipped below.
        if(peopleType==1){
            peopleTypeStr=" X ";
            initdrawable=mContext.getResources().getDrawable(R.drawable.adult);
        }else if(peopleType==2){
            peopleTypeStr=" X ";
            initdrawable=mContext.getResources().getDrawable(R.drawable.child);
        }else if(peopleType==3){
            peopleTypeStr=" X ";
            initdrawable=mContext.getResources().getDrawable(R.drawable.baby);
        }
        // With a count of 0 no row is added, but the Ticket is still returned, so its totals are
        // still added in by initPassenger.
        if(peopleCount>0){
            View view=mInflater.inflate(R.layout.layout_ticket_people_type,null);
            TextView tv_adult_count=  (TextView) view.findViewById(R.id.tv_adult_count);
            // The row shows " X n", the unit ticket price, and the per-person fuel tax plus
            // departure tax. For example, a price of 1350, fuel tax of 0 and departure tax of 75
            // show "1350.00" and "75.00" for two decimals.
            TextViewUtils.setTextViewText(view,new int[]{
                    //成人 ￥1350	X1	税费￥75
                    R.id.tv_adult_count,
                    R.id.tv_adult_price,
                    R.id.tv_adult_extra
            },new Object[]{
                    peopleTypeStr+peopleCount,
                    StringUtils.toDecimal2String(ticket.getTicketPrice()),
                    StringUtils.toDecimal2String(ticket.getFuelTax()+ticket.getDepartureTax())
            });
            if (initdrawable != null) {
                initdrawable.setBounds(0, 0, initdrawable.getMinimumWidth(), initdrawable.getMinimumHeight());
                tv_adult_count.setCompoundDrawables( initdrawable,null,null,null);
            }
            ll_people.addView(view);
        }


        // The count is set, so the caller reads the per-type totals from the Ticket's own getters.
        return ticket;
    }
}
