/*
 * Shows the outbound flight passed in by intent as a header card above a list of price quotes
 * loaded from the server, and sends the picked quote on to order creation. initData creates mDatas
 * and the adapter around that same list, and loadData refills the list in place when the request
 * returns. When the order button is tapped, the user must be logged in and a row must be selected.
 * The flight, the rules label, a JSON map of policy ids and the whole quote map are then bundled
 * for CreateOrderActivity.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ScheduleDetailAdapter;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.bean.SerializableMap;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.MapUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDetailActivity extends AppBaseActivity {
    private Context context;
    private LinearLayout ll_views;
    public static final String PARAM_SCHEDULE_TO="SCHDULE_TO";
    public static final String PARAM_SCHEDULE_BACK="SCHDULE_BACK";
    public static final String PARAM_RULES="RULES";//签转退单程规则
    public static final String PARAM_POLICY="POLICY";//政策id
    public static final String PARAM_ITEM="PARAM_ITEM";
    private Schedule scheduleTo;
    private Button btn_order;
    private ListView mListView;
    private ScheduleDetailAdapter scheduleDetailAdapter;
    private TextView tv_empty;
    private List<Map<String,Object>> mDatas;
    @Override
    public void initView() {
        setContentView(R.layout.activity_schedule_detail);
        context=this;
        initHeader(this,"选择报价");
        // May be null when the extra is absent; the header card is then skipped, but loadData
        // still serializes this value for the request.
        scheduleTo= (Schedule) getIntent().getSerializableExtra(PARAM_SCHEDULE_TO);
        View vHead= LayoutInflater.from(this).inflate(R.layout.layout_schedule_head,null);
        ll_views=(LinearLayout) vHead.findViewById(R.id.ll_views);
        mListView= (ListView) findViewById(R.id.mListView);
        tv_empty= (TextView) findViewById(R.id.tv_empty);
        // The header takes the ListView's first row, so ListView row numbers are one ahead of
        // mDatas indices; the order step indexes mDatas with the adapter's own selection instead.
        mListView.addHeaderView(vHead);
        btn_order= (Button) findViewById(R.id.btn_order);

        if(scheduleTo!=null){
            View viewTo= LayoutInflater.from(this).inflate(R.layout.item_schedule_selected,null);
            ll_views.addView(viewTo);
            setTextViewData(viewTo,scheduleTo,"去程",R.drawable.tv_bg_radius_child);
        }
    }

    /**
     * 设置数据
     * @param view
     * @param schedule
     * @param tipStr
     * @param mBgResId
     */
    private void setTextViewData(View view,Schedule schedule,String tipStr,int mBgResId){
        // Fills the card's nine text views by matching position in the two arrays, so an id and
        // its value must be added or removed together. For example, a start short name "A" and an
        // end short name "B" give the route text "A - B", and both times are split into a
        // "yyyy-MM-dd" date and "HH:mm" clock values.
        TextView tv_str= (TextView) view.findViewById(R.id.tv_str);
        tv_str.setText(tipStr);
        tv_str.setBackgroundResource(mBgResId);
        TextViewUtils.setTextViewText(view,new int[]{R.id.tv_line,R.id.tv_date,R.id.tv_airpoint_company,R.id.tv_type,R.id.tv_start_time,
                R.id.tv_num,R.id.tv_endTime,R.id.tv_start_airport,R.id.tv_end_airport},
                new Object[]{schedule.getStartPoint().getShortName() + " - " + schedule.getEndPoint().getShortName(), CalendarUtils.getTime(schedule.getStartTime(),"yyyy-MM-dd"),
                        schedule.getStartAiportCompany(),schedule.getSeatType(),CalendarUtils.getTime(schedule.getStartTime(),"HH:mm"),schedule.getPlaneModel(),
                        CalendarUtils.getTime(schedule.getEndTime(),"HH:mm"),schedule.getStartAirport(),schedule.getEndAirport()});
    }

    @Override
    public void addEvent() {
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result, an empty userid or the userid "0" all count as not logged in. In
                // that case a confirm dialog offers LoginActivity and the method returns before
                // any ordering.
                UserInfoResult userLogin= UserInfoUtils.getLoginInfo(mContext);//userid 无效
                if ((userLogin == null) || (StringUtils.isEmpty(userLogin.getUserid())) || (userLogin.getUserid().equals("0"))) {
                    UIHelper.showConfirm(mContext,getResources().getString(R.string.invalidate_login_user),new UIHelper.onSureClickListener(){
                        @Override
                        public void onSureClick() {
                            UIHelper.startActivity(mContext,LoginActivity.class);
                        }
                    });
                    return;
                }
                // The adapter reports -1 when no quote row has been selected yet.
                if(scheduleDetailAdapter.getSelectedPosition()==-1){
                    ToastUtil.show("请选择报价");
                }else{
                    Map<String,Object> item= mDatas.get(scheduleDetailAdapter.getSelectedPosition());
                    // Each passenger price block adds at most one entry under its own id key, so
                    // the three putAll calls never overwrite each other. A missing or empty block
                    // adds nothing, which means the JSON holds between zero and three keys; with
                    // only an adult block carrying policyId P1, it holds just aduPricePolicyId=P1.
                    Map<String,String> policyIds=new HashMap<String,String>();
                    policyIds.putAll(getPolicyIds(item,"aduPriceInfo","aduPricePolicyId"));
                    policyIds.putAll(getPolicyIds(item,"chdPriceInfo","chdPricePolicyId"));
                    policyIds.putAll(getPolicyIds(item,"infPriceInfo","infPricePolicyId"));

                    Bundle bundle=new Bundle();
                    bundle.putSerializable(PARAM_SCHEDULE_TO,scheduleTo);
                    bundle.putString(PARAM_RULES,StringUtils.toString(item.get("endorseSingleTripLabel")));
                    bundle.putString(PARAM_POLICY, MapUtils.toJson(policyIds));
                    // The raw quote map is wrapped so it can travel through the Bundle as a
                    // Serializable.
                    SerializableMap serializableMap=new SerializableMap();
                    serializableMap.setMap(item);
                    bundle.putSerializable(PARAM_ITEM,serializableMap);
                    UIHelper.startActivity(ScheduleDetailActivity.this,CreateOrderActivity.class,bundle);
                }

            }
        });
    }

    /**
     * 获取政策id
     * @param item
     * @param key
     * @param idKey
     * @return
     */
    private Map<String,String> getPolicyIds(Map<String,Object> item,String key,String idKey){
        // The value under key must be a Map or null; any other type fails the cast. The returned
        // map is empty when the key is absent, null or maps to an empty block.
        Map<String,String> policyIds=new HashMap<String,String>();
        if(item.containsKey(key)){
            Map<String,Object> priceInfo= (Map<String, Object>) item.get(key);
            if(priceInfo!=null&&priceInfo.size()>0){
                policyIds.put(idKey,StringUtils.toString(priceInfo.get("policyId")));
            }
        }
        return policyIds;
    }

    @Override
    public void initData() {
        // The adapter keeps this exact list instance, which is why loadData clears it and adds to
        // it in place rather than replacing it.
        mDatas=new ArrayList<>();
        scheduleDetailAdapter=new ScheduleDetailAdapter(this,mDatas);
        mListView.setAdapter(scheduleDetailAdapter);
        loadData();
    }

    private void loadData() {
        // Both the order button and the empty hint stay hidden while loading, and only a non-empty
        // result shows the button.
        btn_order.setVisibility(View.GONE);
        tv_empty.setVisibility(View.GONE);
        Map<String,Object> map=new HashMap<>();
        map.put("r","flightDomestic/ticketFlightPrice");
        // The route name goes under "r", and the outbound flight is sent as JSON under
        // "singleTrip".
        map.put("singleTrip",new Schedule().getJSONStr(scheduleTo));
        requestDataWithRefresh(map, true, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Clearing first makes a reload replace the old quotes instead of appending to
                // them.
                mDatas.clear();
                List<Map<String,Object>> list = (List<Map<String,Object>>) result.get("results");
                if(list!=null&&list.size()>0){
                    // Numbers every quote from 1 under lvpaischeduleid, so the third result gets
                    // 3; the key travels on inside the item map.
                    for(int i=0;i<list.size();i++)
                        list.get(i).put("lvpaischeduleid",i+1);
                    btn_order.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    mDatas.addAll(list);
                    scheduleDetailAdapter.notifyDataSetChanged();
                }else{
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRefreshCompleted() {
                // Runs after the request ends. If no rows were added by then, the empty hint is
                // shown whatever onSuccess did.
                dismissProgress();
                if(mDatas.size()==0)
                    tv_empty.setVisibility(View.VISIBLE);
            }
        });
    }
}
