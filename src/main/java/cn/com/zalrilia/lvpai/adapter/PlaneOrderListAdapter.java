/*
 * Binds a list of order maps to rows that show the amount, the route, the departure time, the
 * airline with flight and cabin, the passengers with their count, and the status. The flight
 * fields come from a nested "departureFlight" map, while amount, passengers and status come from
 * the order map itself. Each inflated row keeps a ViewHolder as its tag, so a recycled view is
 * cleared and refilled rather than inflated again. The helper that recolours a button background
 * sits apart from the binding path.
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

/**
 * 机票订单列表信息适配器
 */
public class PlaneOrderListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Context mContext;
    /**
     * The caller's list is kept by reference, so the rows follow whatever that list holds when the
     * adapter next rebinds.
     */
    private List<Map<String, Object>> mDatas;
    private int judgeCount = 0;

    public PlaneOrderListAdapter(Context context, List<Map<String, Object>> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with no parent, so it is not attached here; the list attaches
            // the returned view itself.
            convertView = mInflater.inflate(R.layout.item_plane_order, null);
            holder = new ViewHolder();
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_airport = (TextView) convertView.findViewById(R.id.tv_airport);
            holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // Storing the holder as the tag lets later recycles skip the six findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cleared first, so a row whose map is empty or has no "departureFlight" shows empty
        // texts rather than those of the row a recycled view last showed.
        holder.tv_price.setText("");
        holder.tv_line.setText("");
        holder.tv_time.setText("");
        holder.tv_airport.setText("");
        holder.tv_person.setText("");
        holder.tv_status.setText("");
        Map<String, Object> data = mDatas.get(position);
        if (data != null && data.size() > 0 && data.get("departureFlight") != null) {
            // The cast assumes the nested value is a Map; any other non-null type throws
            // ClassCastException here.
            Map<String, Object> flight = (Map<String, Object>) data.get("departureFlight");
            if (flight != null && flight.size() > 0) {
                // The two arrays pair by index, so the first value goes to tv_price, the second to
                // tv_line, and so on; for example, passengersLabel "A" with passengersCount 2
                // shows as "A 共2人".
                TextViewUtils.setTextViewText(new TextView[] {holder.tv_price, holder.tv_line, holder.tv_time, holder.tv_airport, holder.tv_person, holder.tv_status},
                        new Object[] {data.get("amountLabel"), StringUtils.toString(flight.get("fromCityCN")) + " - " + StringUtils.toString(flight.get("toCityCN")),
                                CalendarUtils.getTime(flight.get("departureDateTime") + "", "yyyy-MM-dd HH:mm"),
                                StringUtils.toString(flight.get("airCompanyNameLabel")) + " " + StringUtils.toString(flight.get("flightNo")) + " 舱位"
                                        + StringUtils.toString(flight.get("cabinCode")),
                                StringUtils.toString(data.get("passengersLabel")) + " 共" + StringUtils.toString(data.get("passengersCount")) + "人",
                                StringUtils.toString(data.get("statusLabel"))});

            }
        }

        return convertView;
    }

    /**
     * Casts the button's current background to GradientDrawable and fills it with a parsed colour
     * string such as "#FF8800"; a different drawable type or an unparsable string only prints the
     * stack trace.
     */
    private void setBtnbg(String bgcolor, Button btn) {
        try {
            GradientDrawable myGrad = (GradientDrawable) btn.getBackground();
            myGrad.setColor(Color.parseColor(bgcolor));
            btn.setBackgroundDrawable(myGrad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        TextView tv_price, tv_line, tv_time, tv_airport, tv_person, tv_status;

    }
}
