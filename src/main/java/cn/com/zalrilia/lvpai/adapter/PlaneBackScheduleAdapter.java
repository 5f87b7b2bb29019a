/*
 * Lists return-leg flights; each row can expand into its cabin options, and tapping a cabin opens
 * ScheduleDetailActivity with a Schedule for that flight and cabin. The outbound Schedule, given
 * through setScheduleTo, is sent along with it. currentPosition marks the expanded row, or -1 for
 * none. It is changed from outside through setCurrentPosition and reset to -1 when the expanded
 * row is tapped again. Because rows are recycled, getView rebuilds ll_subview for the expanded row
 * and clears it for all others. startPoint, endPoint, line and scheduleTo are read only when a
 * cabin is tapped, so they must be set before that.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.ui.planeticket.ScheduleDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class PlaneBackScheduleAdapter extends BaseAdapter {
    private Context mContext;
    private SimpleDateFormat format;
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    /**
     * Compared with each row's position in getView and in the row click handler; -1 matches no
     * row.
     */
    private int currentPosition = -1;
    private OnAddedSubViewListener onAddedSubViewListener;

    private CityModel startPoint;
    private CityModel endPoint;
    private String line;
    /**
     * Passed unchanged as the "SCHDULE_TO" extra next to the Schedule built for the tapped cabin.
     */
    private Schedule scheduleTo;

    public void setScheduleTo(Schedule scheduleTo) {
        this.scheduleTo = scheduleTo;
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

    /**
     * Only takes effect when rows are bound again, since getView is where the expanded row's
     * cabins are rebuilt.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PlaneBackScheduleAdapter(Context pContext, List<Map<String, Object>> pDatas) {
        mContext = pContext;
        mDatas = pDatas;
        mInflater = LayoutInflater.from(pContext);
        format = new SimpleDateFormat("MM-dd HH:mm");
    }
    public void setmAction(String mAction) {
        this.mAction = mAction;
    }

    private String mAction;

    /**
     * Notified with a row position after cabins are added by a tap, and when the expanded row is
     * collapsed.
     */
    public void setOnAddedSubViewListener(OnAddedSubViewListener onAddedSubViewListener) {
        this.onAddedSubViewListener = onAddedSubViewListener;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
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
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String,Object> item = mDatas.get(position);
        if(item != null && item.size() > 0) {
            // The two-argument getTime is used here to reduce the departure timestamp to "HH:mm";
            // arrival is handled the same way below.
            holder.tv_start_time.setText(CalendarUtils.getTime(StringUtils.toString(item.get("fromDateFormat")), "HH:mm"));
            holder.tv_start_point.setText(StringUtils.toString(item.get("fromAirporttLabel")));
            holder.tv_price.setText("￥" + StringUtils.toString(item.get("recommendedPrice")));
            holder.tv_end_time.setText(CalendarUtils.getTime(StringUtils.toString(item.get("toDateFormat")), "HH:mm"));
            holder.tv_end_point.setText(StringUtils.toString(item.get("toAirporttLabel")));
            holder.tv_airpoint_company.setText(StringUtils.toString(item.get("airCompanyNameLabel")));
            holder.tv_lastticket.setText("仅剩" + StringUtils.toString(item.get("restSeatNumberLabel")) + "张" );

            // A final copy of the holder for the anonymous click listener.
            final ViewHolder holder1 = holder;
            // A new listener is set on every bind so a recycled view captures this row's position
            // and map rather than those of the row it showed before.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the expanded row collapses it; tapping any other row only adds that
                    // row's cabins and leaves currentPosition as it is.
                    if(currentPosition == position) {
                        holder1.ll_subview.removeAllViews();
                        holder1.ll_subview.setVisibility(View.GONE);
                        // The listener runs before the reset below, so during the callback
                        // currentPosition still equals this position.
                        if(onAddedSubViewListener != null) {
                            onAddedSubViewListener.onAddedSuccess(position);
                        }

                        currentPosition = -1;
                    } else {
                        // Raw cast of the row's cabin list; a value that is not a List throws
                        // ClassCastException, while null is handled in addSubItemView.
                        List<Map<String,Object>> list = (List)item.get("cabinInfo");
                        addSubItemView(item, list, holder1.ll_subview, position);
                    }
                }
            });


            // Rows other than currentPosition are collapsed here to clear cabin views left over
            // from recycling. The expanded row has its cabin rows rebuilt during binding, without
            // notifying the listener.
            if(currentPosition != position) {
                holder.ll_subview.removeAllViews();
                holder.ll_subview.setVisibility(View.GONE);
            } else {
                OnAddedSubViewListener listener = onAddedSubViewListener;
                onAddedSubViewListener = null;
                addSubItemView(item, (List)item.get("cabinInfo"), holder.ll_subview, position);
                // Restored right after the rebuild so that later taps notify the listener again.
                onAddedSubViewListener = listener;
            }
        }
        return convertView;
    }

    /**
     * Clears the container and makes it visible, then inflates one cabin row per map in pList. The
     * listener is called once, after all rows are added, and only when the list is non-empty. A
     * null or empty list leaves the container visible but empty, and a null container does
     * nothing.
     */
    public void addSubItemView(final Map<String,Object> parentItem, List<Map<String,Object>> pList, final LinearLayout ll_subview, final int position) {
        if (ll_subview != null) {
            ll_subview.removeAllViews();
            ll_subview.setVisibility(View.VISIBLE);
            if (pList != null && pList.size() > 0) {
                for (int i = 0; i < pList.size(); i++) {
                    // Inflated without a parent and then added, so each cabin row is appended
                    // below the previous one in order.
                    View view = mInflater.inflate(R.layout.layout_planeschedule_subview, null);
                    ll_subview.addView(view);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_lastticket = (TextView) view.findViewById(R.id.tv_lastticket);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    Map<String,Object> item = pList.get(i);

                    // Final alias so each click listener refers to the cabin of its own iteration.
                    final Map<String, Object> subChild = item;
                    tv_title.setText(StringUtils.toString(item.get("cabinRankDetail")));
                    tv_lastticket.setText("仅剩" + StringUtils.toString(item.get("restSeatNumber")) + "张" );
                    tv_price.setText("￥ " + StringUtils.toString(item.get("facePrice")));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The Schedule is built at tap time, so startPoint, endPoint and
                                // line hold their values at that moment, not at bind time.
                                Schedule schedule = new Schedule();
                                schedule.setScheduleType(2);
                                schedule.setLine(line);
                                schedule.setStartTime(StringUtils.toString(parentItem.get("fromDateFormat")));
                                schedule.setEndTime(StringUtils.toString(parentItem.get("toDateFormat")));
                                schedule.setStartAiportCompany(StringUtils.toString(parentItem.get("airCompanyNameLabel")));
                                schedule.setStartAirport(StringUtils.toString(parentItem.get("fromAirporttLabel")));
                                schedule.setEndAirport(StringUtils.toString(parentItem.get("toAirporttLabel")));
                                schedule.setSeatType(StringUtils.toString(parentItem.get("recommendedCabinRankDetail")));
                                schedule.setPlaneModel(StringUtils.toString(parentItem.get("planeModel")));

                                schedule.setStartPoint(startPoint);
                                schedule.setEndPoint(endPoint);
                                schedule.setFlightNo(StringUtils.toString(parentItem.get("flightNo")));
                                // Only cabin rank and code come from the tapped cabin map; every
                                // other field comes from the parent flight map.
                                schedule.setCabinRank(StringUtils.toString(subChild.get("cabinRank")));
                                schedule.setCabinCode(StringUtils.toString(subChild.get("cabinCode")));
                                schedule.setDepartureDateStr(StringUtils.toString(parentItem.get("fromDateFormat")));
                                // The departure timestamp is kept whole and also split into a
                                // "yyyy-MM-dd" date and an "HH:mm" time; arrival is split the same
                                // way.
                                schedule.setDepartureDate(CalendarUtils.getTime(StringUtils.toString(parentItem.get("fromDateFormat")), "yyyy-MM-dd"));
                                schedule.setDepartureTime(CalendarUtils.getTime(StringUtils.toString(parentItem.get("fromDateFormat")), "HH:mm"));
                                schedule.setFromAirport(StringUtils.toString(parentItem.get("fromAirport")));
                                schedule.setArrivalDateStr(StringUtils.toString(parentItem.get("toDateFormat")));
                                schedule.setArrivalDate(CalendarUtils.getTime(StringUtils.toString(parentItem.get("toDateFormat")),"yyyy-MM-dd"));
                                schedule.setArrivalTime(CalendarUtils.getTime(StringUtils.toString(parentItem.get("toDateFormat")),"HH:mm"));
                                schedule.setToAirport(StringUtils.toString(parentItem.get("toAirport")));

                                // Both schedules are sent as extras, so Schedule must be a type
                                // putExtra accepts, such as Serializable or Parcelable.
                                Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
                                intent.putExtra("SCHDULE_BACK", schedule);
                                intent.putExtra("SCHDULE_TO", scheduleTo);
                                mContext.startActivity(intent);
                        }
                    });

                }

                // Runs after the loop, so the listener sees the row with all of its cabin views
                // already attached.
                if(onAddedSubViewListener != null) {
                    onAddedSubViewListener.onAddedSuccess(position);
                }
            }

        }
    }


    /**
     * Callback for the position of the row whose cabin area was just filled or collapsed.
     */
    public interface OnAddedSubViewListener {
        public void onAddedSuccess(int parentPosition);

    }

    private class ViewHolder{
        RelativeLayout rl_item;
        MyTextView tv_start_time;
        MyTextView tv_start_point;
        MyTextView tv_price;
        MyTextView tv_end_time;
        MyTextView tv_end_point;
        MyTextView tv_airpoint_company;
        MyTextView tv_lastticket;
        LinearLayout ll_subview;
    }

}
