/*
 * Lists flight schedules, one row per map, showing times, airports, the recommended price, the
 * airline with its cabin rank, and a low-seat badge. Tapping either the row or its arrow toggles a
 * panel that holds one sub-row per entry of the row's "cabinInfo" list. The open or closed state
 * is kept in expandListIds, keyed by "lvpaischeduleid", so a row reopens correctly when its view
 * is recycled and rebound. Tapping a cabin sub-row builds a Schedule from the parent flight and
 * that cabin. Depending on mAction, that Schedule then opens the detail page, opens the
 * return-flight search, or is handed back as this activity's result. The caller must set line,
 * startPoint, endPoint and mAction before any cabin is tapped.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.ui.planeticket.ScheduleBackActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.ScheduleDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaneScheduleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Activity mActivity;
    private List<Map<String, Object>> mDatas;
    private CityModel startPoint;
    private CityModel endPoint;
    private SimpleDateFormat format;// 日期转换格式
    /**
     * The route text copied into every Schedule built from a cabin click.
     */
    private String line;
    /**
     * Only "SINGLE", "DOUBLE" and "SINGLE_BACK" lead anywhere; any other value makes a cabin click
     * build a Schedule and then do nothing with it.
     */
    private String mAction;// 动作：单程、往返、单程返回

    /**
     * Maps a schedule id to "1" when its panel is open and to "0" once it is closed again; entries
     * are overwritten on each toggle and kept for the adapter's lifetime.
     */
    private Map<String, String> expandListIds = new HashMap<String, String>();// 存放子项展示的id列表

    /**
     * Set either directly or through setOnExpandItemListener; it is told only about openings,
     * never about closings.
     */
    public OnExpandItemListener onExpandItemListener;

    public PlaneScheduleAdapter(Activity activity, List<Map<String, Object>> horizontalList) {
        mActivity = activity;
        mDatas = horizontalList;
        mInflater = LayoutInflater.from(mActivity);
        format = new SimpleDateFormat("MM-dd HH:mm");
        expandListIds.clear();
    }

    public CityModel getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(CityModel startPoint) {
        this.startPoint = startPoint;
    }

    public CityModel getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(CityModel endPoint) {
        this.endPoint = endPoint;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setmAction(String mAction) {
        this.mAction = mAction;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinding also replaces both click listeners, so the captured data, id and position always
     * belong to the row the view shows now.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_planeshedule, null);
            holder = new ViewHolder();
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.tv_start_time = (MyTextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_start_point = (MyTextView) convertView.findViewById(R.id.tv_start_point);
            holder.tv_price = (MyTextView) convertView.findViewById(R.id.tv_price);
            holder.tv_end_time = (MyTextView) convertView.findViewById(R.id.tv_end_time);
            holder.tv_end_point = (MyTextView) convertView.findViewById(R.id.tv_end_point);
            holder.tv_airpoint_company = (MyTextView) convertView.findViewById(R.id.tv_airpoint_company);
            holder.tv_lastticket = (MyTextView) convertView.findViewById(R.id.tv_lastticket);
            holder.ll_subview = (LinearLayout) convertView.findViewById(R.id.ll_subview);
            holder.ivbtn_arrow = (ImageButton) convertView.findViewById(R.id.ivbtn_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> data = mDatas.get(position);
        // A null or empty map skips all binding below, including the listeners.
        if (data != null && data.size() > 0) {
            final String id = StringUtils.toString(data.get("lvpaischeduleid"));
            holder.tv_start_time.setText(CalendarUtils.getTime(StringUtils.toString(data.get("fromDateFormat")), "HH:mm"));
            holder.tv_start_point.setText(StringUtils.toString(data.get("fromAirporttLabel")));
            holder.tv_price.setText("￥" + StringUtils.toString(data.get("recommendedPrice")));
            holder.tv_end_time.setText(CalendarUtils.getTime(StringUtils.toString(data.get("toDateFormat")), "HH:mm"));

            holder.tv_end_point.setText(StringUtils.toString(data.get("toAirporttLabel")));
            holder.tv_airpoint_company.setText(StringUtils.toString(data.get("airCompanyNameLabel")) + " | "
                    + StringUtils.toString(data.get("recommendedCabinRankDetail")));
            // The seat count decides the badge: for example, 3 shows "仅剩3张", while 12 hides it.
            int lastcount = StringUtils.toInt(data.get("restSeatNumberLabel"));
            holder.tv_lastticket.setText("仅剩" + lastcount + "张");
            if (lastcount < 10) {
                holder.tv_lastticket.setVisibility(View.VISIBLE);
            } else {
                holder.tv_lastticket.setVisibility(View.GONE);
            }

            // The panel is reset to closed first, because a recycled view may still be open from
            // another row; it is reopened only if this row's id is marked "1".
            holder.ivbtn_arrow.setSelected(false);
            holder.ll_subview.removeAllViews();
            holder.ll_subview.setVisibility(View.GONE);
            // The scan stops at the key equal to this row's id, and only the value "1" rebuilds
            // the cabin sub-rows.
            if (expandListIds != null && expandListIds.size() > 0) {
                Set<String> set = expandListIds.keySet();
                for (String key : set) {
                    if (key.equals(id)) {
                        String value = expandListIds.get(key);
                        if (value != null && value.equals("1")) {
                            holder.ivbtn_arrow.setSelected(true);
                            holder.ll_subview.setVisibility(View.VISIBLE);
                            List<Map<String, Object>> subDatas = (List<Map<String, Object>>) data.get("cabinInfo");
                            addSubItemView(data, subDatas, holder.ll_subview, position);
                            break;
                        }
                    }
                }

            }

            // A final copy is needed because holder is reassigned above, and the anonymous
            // listeners can only capture effectively final locals.
            final ViewHolder holder1 = holder;
            holder.rl_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The arrow's selected flag is the live toggle state, while expandListIds
                    // keeps the same state for later rebinds; both are updated together.
                    if (!holder1.ivbtn_arrow.isSelected()) {
                        holder1.ivbtn_arrow.setSelected(true);
                        expandListIds.put(id, "1");
                        holder1.ll_subview.removeAllViews();
                        holder1.ll_subview.setVisibility(View.VISIBLE);
                        // The listener hears about the opening before the cabin sub-rows are
                        // added.
                        if (onExpandItemListener != null) {
                            onExpandItemListener.onExpandItem(position);
                        }
                        List<Map<String, Object>> subDatas = (List<Map<String, Object>>) data.get("cabinInfo");
                        addSubItemView(data, subDatas, holder1.ll_subview, position);
                    } else {
                        holder1.ivbtn_arrow.setSelected(false);
                        expandListIds.put(id, "0");
                        holder1.ll_subview.removeAllViews();
                        holder1.ll_subview.setVisibility(View.GONE);
                    }
                }
            });

            // The arrow runs the same toggle as the row, so a change to one handler must be
            // mirrored in the other.
            holder.ivbtn_arrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!holder1.ivbtn_arrow.isSelected()) {
                        holder1.ivbtn_arrow.setSelected(true);
                        expandListIds.put(id, "1");
                        holder1.ll_subview.removeAllViews();
                        holder1.ll_subview.setVisibility(View.VISIBLE);
                        if (onExpandItemListener != null) {
                            onExpandItemListener.onExpandItem(position);
                        }
                        List<Map<String, Object>> subDatas = (List<Map<String, Object>>) data.get("cabinInfo");
                        addSubItemView(data, subDatas, holder1.ll_subview, position);
                    } else {
                        holder1.ivbtn_arrow.setSelected(false);
                        expandListIds.put(id, "0");
                        holder1.ll_subview.removeAllViews();
                        holder1.ll_subview.setVisibility(View.GONE);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Appends one inflated sub-row per cabin to the given layout. Nothing is removed here, so
     * callers clear the layout first to avoid duplicates. A null layout or a null or empty cabin
     * list adds nothing.
     */
    public void addSubItemView(final Map<String, Object> parentItem, final List<Map<String, Object>> subDatas, LinearLayout mLinearlayout,
            final int position) {
        if (mLinearlayout == null || subDatas == null || subDatas.size() <= 0) {
            return;
        }
        for (int i = 0; i < subDatas.size(); i++) {
            View subItemView = mInflater.inflate(R.layout.layout_planeschedule_subview, null);
            mLinearlayout.addView(subItemView);

            TextView tv_title = (TextView) subItemView.findViewById(R.id.tv_title);
            TextView tv_lastticket = (TextView) subItemView.findViewById(R.id.tv_lastticket);
            TextView tv_price = (TextView) subItemView.findViewById(R.id.tv_price);
            final Map<String, Object> subData = subDatas.get(i);
            tv_title.setText(StringUtils.toString(subData.get("cabinCodeLabel")));
            int lastcount = StringUtils.toInt(subData.get("restSeatNumber"));
            tv_lastticket.setText("仅剩" + lastcount + "张");
            if (lastcount < 10) {
                tv_lastticket.setVisibility(View.VISIBLE);
            } else {
                tv_lastticket.setVisibility(View.GONE);
            }
            // The face price is formatted through toDecimal2String and prefixed with the yuan sign
            // before being styled for display.
            String factPrice = "￥" + StringUtils.toDecimal2String(subData.get("facePrice"));
            tv_price.setText(StringUtils.getSpannableString(factPrice, 2));

            subItemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fields are read from parentItem and the outer adapter when the sub-row is
                    // clicked, so startPoint, endPoint and line reflect their values at that
                    // moment.
                    Schedule data = new Schedule();
                    data.setScheduleType(1);
                    data.setLine(line);

                    data.setStartTime(StringUtils.toString(parentItem.get("fromDateFormat")));
                    data.setEndTime(StringUtils.toString(parentItem.get("toDateFormat")));
                    data.setStartAiportCompany(StringUtils.toString(parentItem.get("airCompanyNameLabel")));
                    data.setStartAirport(StringUtils.toString(parentItem.get("fromAirporttLabel")));
                    data.setEndAirport(StringUtils.toString(parentItem.get("toAirporttLabel")));
                    data.setSeatType(StringUtils.toString(parentItem.get("recommendedCabinRankDetail")));
                    data.setPlaneModel(StringUtils.toString(parentItem.get("planeModel")));
                    data.setStartPoint(startPoint);
                    data.setEndPoint(endPoint);
                    data.setFlightNo(StringUtils.toString(parentItem.get("flightNo")));
                    data.setCabinRank(StringUtils.toString(subData.get("cabinRank")));
                    data.setCabinCode(StringUtils.toString(subData.get("cabinCode")));

                    data.setDepartureDateStr(StringUtils.toString(parentItem.get("fromDateFormat")));
                    // One fromDateFormat string is kept whole and also split by
                    // CalendarUtils.getTime into a "yyyy-MM-dd" date and an "HH:mm" time; the
                    // arrival fields are split the same way.
                    data.setDepartureDate(CalendarUtils.getTime(StringUtils.toString(parentItem.get("fromDateFormat")), "yyyy-MM-dd"));
                    data.setDepartureTime(CalendarUtils.getTime(StringUtils.toString(parentItem.get("fromDateFormat")), "HH:mm"));

                    data.setFromAirport(StringUtils.toString(parentItem.get("fromAirport")));

                    data.setArrivalDateStr(StringUtils.toString(parentItem.get("toDateFormat")));
                    data.setArrivalDate(CalendarUtils.getTime(StringUtils.toString(parentItem.get("toDateFormat")), "yyyy-MM-dd"));
                    data.setArrivalTime(CalendarUtils.getTime(StringUtils.toString(parentItem.get("toDateFormat")), "HH:mm"));

                    data.setToAirport(StringUtils.toString(parentItem.get("toAirport")));

                    // mAction must be set before a click; a null value throws at this equals call.
                    if (mAction.equals("SINGLE")) {// 单程预定
                        Intent it_ref = new Intent(mActivity, ScheduleDetailActivity.class);
                        it_ref.putExtra("SCHDULE_TO", data);
                        mActivity.startActivity(it_ref);
                    } else if (mAction.equals("DOUBLE")) {// 往返预定
                        Intent intent = new Intent(mActivity, ScheduleBackActivity.class);
                        intent.putExtra("TO_SCHEDULE", data);
                        // The return-trip search receives the same END_TIME extra that started the
                        // hosting activity.
                        intent.putExtra("END_TIME", mActivity.getIntent().getStringExtra("END_TIME"));
                        mActivity.startActivity(intent);

                    } else if (mAction.equals("SINGLE_BACK")) {// 单程返回
                        // The Schedule is returned to whichever activity started this one for a
                        // result, and the host then closes.
                        Intent intent = new Intent(mActivity, ScheduleDetailActivity.class);
                        intent.putExtra("SCHDULE_TO", data);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                    }
                }
            });
        }
    }

    /**
     * 展开子项的监听
     * 
     */
    public interface OnExpandItemListener {
        /**
         * Called with the row's position each time a row opens.
         */
        void onExpandItem(int position);
    }

    public void setOnExpandItemListener(OnExpandItemListener onExpandItemListener) {
        this.onExpandItemListener = onExpandItemListener;
    }

    private class ViewHolder {
        RelativeLayout rl_item;
        MyTextView tv_start_time, tv_start_point, tv_price, tv_end_time, tv_end_point, tv_airpoint_company, tv_lastticket;
        LinearLayout ll_subview;
        ImageButton ivbtn_arrow;
    }

}
