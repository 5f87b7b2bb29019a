/*
 * Draws an order's status history as a vertical timeline. Each row has a round marker, a status
 * title, a creation time and a vertical line. The line's left margin and the first row's top
 * margin are two 30dp values, converted to pixels once in the constructor. Every bind resets the
 * grey marker and zero top margin, then the row at position 0 gets a green marker and the extra
 * top margin.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

public class PlaneOrderHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private int firstMarginTop = 0;
    private int marginLeft = 0;
    public PlaneOrderHistoryAdapter(Context pContext, List<Map<String, Object>> pDatas) {
        mContext = pContext;
        mDatas = pDatas;
        mInflater = LayoutInflater.from(pContext);
        // Converted once here so getView does not repeat the conversion for every row.
        firstMarginTop = DisplayUtil.dip2px(pContext, 30.0F);
        marginLeft = DisplayUtil.dip2px(pContext, 30.0F);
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
            convertView = mInflater.inflate(R.layout.item_plane_order_history, null);
            holder = new ViewHolder();
            holder.tv_radius = (TextView) convertView.findViewById(R.id.tv_radius);
            holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.tv_createdTime = (TextView) convertView.findViewById(R.id.tv_createdTime);
            holder.vline_verticle = convertView.findViewById(R.id.vline_verticle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> item = mDatas.get(position);
        if (item != null && item.size() > 0) {

            // The grey marker and the margins are reset on every bind because a recycled view may
            // still carry the first row's style.
            holder.tv_radius.setBackgroundResource(R.drawable.grey_radius);
            // The cast requires the line's parent to be a LinearLayout. The params object is
            // changed in place, and setLayoutParams below applies it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.vline_verticle.getLayoutParams();
            params.setMargins(marginLeft, 0, 0, 0);
            // Only the first row gets the green marker and the top margin, e.g. marginLeft and
            // firstMarginTop instead of marginLeft and 0.
            if (position == 0) {
                holder.tv_radius.setBackgroundResource(R.drawable.green_radius);
                params.setMargins(marginLeft, firstMarginTop, 0, 0);
            }
            holder.vline_verticle.setLayoutParams(params);

            // Title and creation time are shown as given by the map; no date formatting is done
            // here.
            holder.tv_order_status.setText(StringUtils.toString(item.get("title")));
            holder.tv_createdTime.setText(StringUtils.toString(item.get("createTimeValue")));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_radius;
        TextView tv_order_status;
        TextView tv_createdTime;
        View vline_verticle;
    }
}
