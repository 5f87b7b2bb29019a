/*
 * Shows one item_plane_order row per ticket-change order. Each bind first blanks all six texts,
 * then fills them from the order map and its nested ticketFlightIDInfo map. The views and their
 * values are passed together to TextViewUtils.setTextViewText as two arrays of the same length and
 * order.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;

import java.util.List;
import java.util.Map;

public class PlaneChangeOrderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private int judgeCount = 0;

    public PlaneChangeOrderListAdapter(Context pContext, List<Map<String, Object>> pDatas) {
        mContext = pContext;
        mDatas = pDatas;
        mInflater = LayoutInflater.from(pContext);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_plane_order, null);
            holder = new ViewHolder();
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_airport = (TextView) convertView.findViewById(R.id.tv_airport);
            holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Blanking every field first means rows skipped by the checks below show empty texts
        // instead of stale data from a recycled view.
        holder.tv_line.setText("");
        holder.tv_price.setText("");
        holder.tv_time.setText("");
        holder.tv_airport.setText("");
        holder.tv_person.setText("");
        holder.tv_status.setText("");
        final Map<String,Object> item = mDatas.get(position);
        if(item != null && item.size() > 0) {
            // Rows without the nested map, or with an empty one, are not bound, so a recycled view
            // shows empty texts.
            if (item.get("ticketFlightIDInfo") != null) {
                // Unchecked cast; a nested value that is not a Map throws ClassCastException here.
                Map<String, Object> map = (Map<String, Object>) item.get("ticketFlightIDInfo");
                if (map != null && map.size() > 0) {
                    // The order of this array must match objs below: price, route, departure time,
                    // flight and cabin, passengers, status.
                    TextView[] views = new TextView[]{holder.tv_price, holder.tv_line, holder.tv_time, holder.tv_airport, holder.tv_person, holder.tv_status};
                    // amountLabel and statusLabel are passed as raw objects, and departureDateTime
                    // is joined with "" so a null becomes the text "null" before being formatted
                    // as "yyyy-MM-dd HH:mm". The route reads like "fromCity - toCity".
                    Object[] objs = new Object[]{item.get("amountLabel"), StringUtils.toString(map.get("fromCityCN")) + " - " + StringUtils.toString(map.get("toCityCN")),
                            CalendarUtils.getTime("" + map.get("departureDateTime"), "yyyy-MM-dd HH:mm"), StringUtils.toString(map.get("airCompanyNameLabel")) + " " +
                            StringUtils.toString(map.get("flightNo")) + " 舱位" + StringUtils.toString(map.get("cabinCode")),
                            StringUtils.toString(item.get("passengersLabel")) + " 共" + StringUtils.toString(item.get("passengersCount")) + "人", item.get("statusLabel")};
                    TextViewUtils.setTextViewText(views, objs);
                }
            }
        }
        return convertView;
    }

    /**
     * Recolors the button's background, e.g. with "#FF0000", only when it is a GradientDrawable. A
     * failed cast or a color string Color.parseColor rejects is caught and printed, leaving the
     * background as it was.
     */
    private void setBtnbg(String bgColor, Button v) { //设置圆角背景
        try {
            GradientDrawable myGrad = (GradientDrawable)v.getBackground();
            myGrad.setColor(Color.parseColor(bgColor));
            v.setBackgroundDrawable(myGrad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached child views of one order row, reused through the row's tag.
     */
    private class ViewHolder{
        TextView tv_line;
        TextView tv_price;
        TextView tv_time;
        TextView tv_airport;
        TextView tv_person;
        TextView tv_status;
    }
}
