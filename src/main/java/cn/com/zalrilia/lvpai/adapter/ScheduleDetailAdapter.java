/*
 * Binds a list of schedule maps to rows that show adult fare details, with an expandable panel for
 * child and infant fares and single-row selection. getView resets each recycled row to a
 * collapsed, unselected state and fills it from the item's "aduPriceInfo" map. It shows the expand
 * toggle only when a "chdPriceInfo" or "infPriceInfo" map is present, then restores state from two
 * adapter-wide values: selectedPosition, shared by all rows, and expandListIds, keyed by
 * "lvpaischeduleid". Tapping a row toggles selection and rebinds the list, while tapping the
 * toggle builds or clears sub-panels through addSubViews, which fills each one with setViewData.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.TextViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    // schedule id -> "1" when the child/baby price panel is expanded, "0" otherwise
    private Map<String, String> expandListIds = new HashMap<String, String>();

    /**
     * Holds -1 when no row is selected; only one position can be selected at a time because every
     * row tap overwrites this single value.
     */
    private int selectedPosition = -1;

    public ScheduleDetailAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mDatas = data;
        this.mInflater = LayoutInflater.from(this.mContext);
        if (this.expandListIds != null) {
            this.expandListIds.clear();
        }
    }

    /**
     * Returns the position last chosen by tapping a row, or -1 if nothing was chosen or the chosen
     * row was tapped again.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * mDatas is set only by the constructor and is dereferenced directly, so the list passed in
     * must not be null.
     */
    public int getCount() {
        return this.mDatas.size();
    }

    public Object getItem(int position) {
        return this.mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so everything shown depends only on the item at this position plus
     * selectedPosition and expandListIds, never on what the reused view held before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_secheduledetail, null);
            holder = new ViewHolder();
            holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
            holder.tv_baby = (TextView) convertView.findViewById(R.id.tv_baby);
            holder.tv_faceprice = (TextView) convertView.findViewById(R.id.tv_faceprice);
            holder.tv_returnpoint = (TextView) convertView.findViewById(R.id.tv_returnpoint);
            holder.tv_serviceprice = (TextView) convertView.findViewById(R.id.tv_serviceprice);
            holder.tv_extra_fee = (TextView) convertView.findViewById(R.id.tv_extra_fee);
            holder.tv_factprice = (TextView) convertView.findViewById(R.id.tv_factprice);
            holder.tv_policy = (TextView) convertView.findViewById(R.id.tv_policy);

            holder.givetickettime = (TextView) convertView.findViewById(R.id.givetickettime);
            holder.giveticketefficiency = (TextView) convertView.findViewById(R.id.giveticketefficiency);
            holder.backtickettime = (TextView) convertView.findViewById(R.id.backtickettime);
            holder.givetickettype = (TextView) convertView.findViewById(R.id.givetickettype);

            holder.rl_childandbaby = (RelativeLayout) convertView.findViewById(R.id.rl_childandbaby);
            holder.tv_childandbaby = (TextView) convertView.findViewById(R.id.tv_childandbaby);
            holder.ll_views = (LinearLayout) convertView.findViewById(R.id.ll_views);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.imgChecked);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every conditional part is reset first because a recycled convertView still carries the
        // visibility, listeners, sub-panels and check mark of the row it last showed; without
        // this, expanded panels and selection would appear on the wrong rows.
        holder.tv_child.setVisibility(View.GONE);
        holder.tv_baby.setVisibility(View.GONE);
        holder.rl_childandbaby.setVisibility(View.GONE);
        holder.ll_views.setVisibility(View.GONE);
        holder.ll_views.removeAllViews();
        holder.rl_childandbaby.setOnClickListener(null);
        holder.rl_parent.setOnClickListener(null);
        holder.imgChecked.setVisibility(View.GONE);
        holder.rl_parent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        Drawable initdrawable = mContext.getResources().getDrawable(R.drawable.arrow_down);
        initdrawable.setBounds(0, 0, initdrawable.getMinimumWidth(), initdrawable.getMinimumHeight());
        holder.tv_childandbaby.setCompoundDrawables(null, null, initdrawable, null);
        // An item that is null or empty leaves the row in the reset state, with no listeners and
        // nothing restored.
        final Map<String, Object> item = this.mDatas.get(position);

        if (item != null && item.size() > 0) {
            // Expansion state is keyed by this schedule id rather than by position, so it survives
            // scrolling; two items with the same id share one expanded state.
            final String id = StringUtils.toString(item.get("lvpaischeduleid"));
            final Map<String, Object> aduPriceInfo = (Map<String, Object>) item.get("aduPriceInfo");
            // The toggle appears if either the child or the infant map is present; a key that maps
            // to null keeps it hidden.
            if(item.containsKey("chdPriceInfo")) {
                Map<String, Object> chdPriceInfo = (Map<String, Object>) item.get("chdPriceInfo");
                if (chdPriceInfo != null) {
                    holder.tv_child.setVisibility(View.VISIBLE);
                    holder.rl_childandbaby.setVisibility(View.VISIBLE);
                }
            }

            if(item.containsKey("infPriceInfo")) {
                Map<String, Object> infPriceInfo = (Map<String, Object>) item.get("infPriceInfo");
                if (infPriceInfo != null) {
                    holder.tv_baby.setVisibility(View.VISIBLE);
                    holder.rl_childandbaby.setVisibility(View.VISIBLE);
                }
            }

            if(aduPriceInfo != null) {
                String policy = StringUtils.toString(aduPriceInfo.get("remarkOut"));
                if (StringUtils.isEmpty(policy)) {
                }
                // If both taxes convert to 50 and 20, extraFee is 70.0 and the label reads
                // "(机建/燃油70.0)", since a double is concatenated with its decimal part.
                double extraFee = StringUtils.toDouble(aduPriceInfo.get("departureTax"))+StringUtils.toDouble(aduPriceInfo.get("fuelTax"));
                // The eight views and the eight strings are passed in matching order, ending with
                // ticket time, issue speed, refund time and ticket type.
                TextViewUtils.setTextViewText(new TextView[]{holder.tv_extra_fee, holder.tv_faceprice,holder.tv_returnpoint, holder.tv_serviceprice, holder.givetickettime, holder.giveticketefficiency, holder.backtickettime, holder.givetickettype}, new String[]{"(机建/燃油"+extraFee+")", "￥ " + StringUtils.toString(aduPriceInfo.get("ticketPrice")),
                                StringUtils.toString(aduPriceInfo.get("returnPoint")), "￥ " + StringUtils.toString(aduPriceInfo.get("extraFee")),StringUtils.toString(aduPriceInfo.get("ticketTime")), StringUtils.toString(aduPriceInfo.get("issueSpeed")),StringUtils.toString(aduPriceInfo.get("refundTime")), StringUtils.toString(aduPriceInfo.get("ticketType"))});
            } else {
                // Without adult price info, all eight fields are set to empty text so a recycled
                // row does not show another schedule's prices.
                TextViewUtils.setTextViewText(new TextView[]{holder.tv_extra_fee, holder.tv_faceprice,holder.tv_returnpoint, holder.tv_serviceprice, holder.givetickettime, holder.giveticketefficiency, holder.backtickettime, holder.givetickettype}, new String[]{"", "", "", "", "", "", "", ""});
            }
            // holder is assigned more than once in this method, so the anonymous listeners below
            // need this separate final reference in order to capture it.
            final ViewHolder listenerHolder = holder;

            holder.rl_childandbaby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int drawId;
                    // Whether to expand is decided by the current visibility of ll_views, not by
                    // the map. The reset above makes it GONE on each bind unless the restore block
                    // below shows it again.
                    if (listenerHolder.ll_views.getVisibility() == View.GONE) {
                        listenerHolder.ll_views.setVisibility(View.VISIBLE);
                        drawId = R.drawable.arrow_upm;
                        // Recording the state lets getView rebuild the sub-panels after this row
                        // scrolls away and its view is reused.
                        expandListIds.put(id, "1");
                        addSubViews(item, listenerHolder);
                    } else {
                        drawId = R.drawable.arrow_down;
                        expandListIds.put(id, "0");
                        listenerHolder.ll_views.setVisibility(View.GONE);
                        listenerHolder.ll_views.removeAllViews();
                    }
                    Drawable drawable = mContext.getResources().getDrawable(drawId);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    listenerHolder.tv_childandbaby.setCompoundDrawables(null, null, drawable, null);
                }
            });

            // Tapping a row selects it, or clears the selection if its check mark is already
            // showing. notifyDataSetChanged then rebinds the visible rows so the previously
            // selected row loses its highlight.
            holder.rl_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerHolder.imgChecked.getVisibility() == View.GONE) {
                        // Capturing position is valid because this listener is replaced on every
                        // bind, so it always matches the item currently shown.
                        selectedPosition = position;
                    } else {
                        selectedPosition = -1;
                    }
                    notifyDataSetChanged();
                }
            });
            // Both branches set the background and check mark explicitly, so the selected row gets
            // the schedule_selected drawable and every other row is white.
            if (selectedPosition == position) {
                holder.rl_parent.setBackgroundResource(R.drawable.schedule_selected);
                holder.imgChecked.setVisibility(View.VISIBLE);
            } else {
                holder.rl_parent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.imgChecked.setVisibility(View.GONE);
            }
            // Searches the keys for this row's id and re-expands the row only when the stored
            // value is "1"; ids that were collapsed ("0") or never toggled stay collapsed.
            if (expandListIds == null || expandListIds.size() <= 0) {
            } else {
                for (String key : expandListIds.keySet()) {
                    if (key.equals(id)) {
                        String keyValue = expandListIds.get(key);
                        if (keyValue != null && keyValue.equals("1")) {
                            holder.ll_views.setVisibility(View.VISIBLE);
                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.arrow_upm);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            holder.tv_childandbaby.setCompoundDrawables(null, null, drawable, null);
                            // This put stores the same value again, and the break stops the search
                            // once the matching id has been handled.
                            expandListIds.put(id, "1");
                            addSubViews(item, listenerHolder);
                            break;
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Clearing first keeps repeated calls, from a toggle tap and from rebinding, from stacking
     * duplicate panels. It adds up to two panels, child before infant, both inflated from one
     * layout and told apart by label and header colour.
     */
    void addSubViews(Map<String, Object> item, ViewHolder listenerHolder) {
        listenerHolder.ll_views.removeAllViews();

        if(item.containsKey("chdPriceInfo")) {
            Map<String, Object> chdPriceInfo = (Map<String, Object>) item.get("chdPriceInfo");
            if(chdPriceInfo != null) {
                View view = this.mInflater.inflate(R.layout.layout_childschedule, null);
                if (null != view) {
                    listenerHolder.ll_views.addView(view);
                    setViewData(view, chdPriceInfo, "儿童报价", mContext.getResources().getColor(R.color.child_color));
                }
            }
        }

        if(item.containsKey("infPriceInfo")) {
            Map<String, Object> infPriceInfo = (Map<String, Object>) item.get("infPriceInfo");
            if(infPriceInfo != null) {
                View view = this.mInflater.inflate(R.layout.layout_childschedule, null);
                if (null != view) {
                    listenerHolder.ll_views.addView(view);
                    setViewData(view, infPriceInfo, "婴儿报价", mContext.getResources().getColor(R.color.baby_color));
                }
            }
        }
    }

    /**
     * Fills one child or infant panel: it sets the header colour, the type label, and the same
     * eight fare fields as the adult row, looked up by view id and read from the given price map.
     */
    void  setViewData(View view, Map<String, Object> item, String type, int bg) {
        RelativeLayout rl_item_top = (RelativeLayout) view.findViewById(R.id.rl_item_top);
        rl_item_top.setBackgroundColor(bg);

        ((TextView) view.findViewById(R.id.tv_type)).setText(type);

        double extraFee = StringUtils.toDouble(item.get("departureTax"))+StringUtils.toDouble(item.get("fuelTax"));

        TextViewUtils.setTextViewText(view, new int[]{R.id.tv_extra_fee, R.id.tv_faceprice,R.id.tv_returnpoint, R.id.tv_serviceprice, R.id.givetickettime, R.id.giveticketefficiency, R.id.backtickettime, R.id.givetickettype}, new String[]{"(机建/燃油"+extraFee+")", "￥ " + StringUtils.toString(item.get("ticketPrice")),
                StringUtils.toString(item.get("returnPoint")), "￥ " + StringUtils.toString(item.get("extraFee")),StringUtils.toString(item.get("ticketTime")), StringUtils.toString(item.get("issueSpeed")),StringUtils.toString(item.get("refundTime")), StringUtils.toString(item.get("ticketType"))});
    }

    /**
     * Created once for each inflated row and stored as its tag, so rebinding skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        RelativeLayout rl_parent;
        TextView tv_child;
        TextView tv_baby;
        TextView tv_faceprice; //票面价
        TextView tv_returnpoint; //返点
        TextView tv_serviceprice; // 服务费
        TextView tv_extra_fee; // 建设燃油
        TextView tv_factprice; //实收
        TextView tv_policy; //政策

        TextView givetickettime;//出票时间
        TextView giveticketefficiency;//出票效率
        TextView backtickettime;//退票时间
        TextView givetickettype;//电子出票

        RelativeLayout rl_childandbaby;
        TextView tv_childandbaby;

        LinearLayout ll_views;
        ImageView imgChecked;
    }
}
