/*
 * Binds a list of flight maps to item_plane rows, each showing departure and arrival times and
 * airports, a one-line flight summary and a remaining-seat count. The constructor stores the
 * caller's list reference, and getView reads one map per row by string key. It shortens the two
 * timestamps with CalendarUtils and picks the seat label's color by a threshold. Rows are
 * recycled, and their child lookups are cached in a ViewHolder stored as the row's tag.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class PlaneAdapter  extends BaseAdapter {
    private Context mContext;
    private SimpleDateFormat format;
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private int currentPosition = -1;
    private int planeType;
    /**
     * The list is assigned, not copied, so later changes to the caller's list are what getCount
     * and getView see.
     */
    public PlaneAdapter(Context pContext, List<Map<String, Object>> pDatas) {
        mContext = pContext;
        mDatas = pDatas;
        mInflater = LayoutInflater.from(pContext);
        format = new SimpleDateFormat("MM-dd HH:mm");
    }

    public void setPlaneType(int type) {
        planeType = type;
    }
    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The row id is simply the position, so ids are not stable if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated and its children looked up only once; recycled rows reuse the
        // ViewHolder kept in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_plane, null);
            holder = new ViewHolder();
            holder.tv_start_time = (MyTextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_start_airport = (MyTextView) convertView.findViewById(R.id.tv_start_airport);
            holder.tv_end_time = (MyTextView) convertView.findViewById(R.id.tv_end_time);
            holder.tv_end_airport = (MyTextView) convertView.findViewById(R.id.tv_end_airport);
            holder.tv_info = (MyTextView) convertView.findViewById(R.id.tv_info);
            holder.tv_lastticket = (MyTextView) convertView.findViewById(R.id.tv_lastticket);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String,Object> item = mDatas.get(position);
        // A null or empty map skips all binding, so a recycled row keeps whatever texts and color
        // it showed before.
        if(item != null && item.size() > 0) {
            String start_Airport = StringUtils.toString(item.get("fromAirporttLabel"));
            String end_Airport = StringUtils.toString(item.get("toAirporttLabel"));
            String timeStart = StringUtils.toString(item.get("fromDateFormat"));
            // Timestamps must match "yyyy-MM-dd HH:mm:ss" and are cut to the clock time, e.g. a
            // value ending in "14:30:00" shows as "14:30".
            String start_time = CalendarUtils.getTime(timeStart, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            String timeEnd = StringUtils.toString(item.get("toDateFormat"));
            String end_time = CalendarUtils.getTime(timeEnd, "yyyy-MM-dd HH:mm:ss", "HH:mm");

            holder.tv_start_time.setText(start_time);
            holder.tv_start_airport.setText(start_Airport);
            holder.tv_end_time.setText(end_time);
            holder.tv_end_airport.setText(end_Airport);
            // The airline label and flight number are joined with no separator, then cabin detail
            // and duration follow, each after a "|".
            holder.tv_info.setText(StringUtils.toString(item.get("airCompanyNameLabel")) + StringUtils.toString(item.get("flightNo")) + "|" +
                    StringUtils.toString(item.get("recommendedCabinRankDetail")) + "|历时" + StringUtils.toString(item.get("flightDuration")));

            // Both branches set a color so a recycled row never keeps the previous row's color;
            // e.g. 9 seats uses rdo_selected and 10 uses text_color.
            int restCount= StringUtils.toInt(item.get("restSeatNumberLabel"));
            if ( restCount< 10) {
                holder.tv_lastticket.setTextColor(mContext.getResources().getColor(R.color.rdo_selected));
            } else {
                holder.tv_lastticket.setTextColor(mContext.getResources().getColor(R.color.text_color));
            }

            holder.tv_lastticket.setText("剩" + restCount + "张" );
        }
        return convertView;
    }


    private class ViewHolder{

        MyTextView tv_start_time;
        MyTextView tv_start_airport;
        MyTextView tv_end_time;
        MyTextView tv_end_airport;
        MyTextView tv_info;
        MyTextView tv_lastticket;

    }

}
