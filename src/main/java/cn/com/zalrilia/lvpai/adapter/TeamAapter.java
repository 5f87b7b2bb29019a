/*
 * Binds a list of string-keyed maps to rows of the item_list_team layout, each row showing a name,
 * sex label, motto, praise and collect counts, and an avatar loaded through Universal Image
 * Loader. The location text comes from the nested "photobaseIDInfo" map's "storename" entry. The
 * constructor flag decides whether each row shows its radio button. A row's checked state comes
 * from its own "isChecked" entry when present, and otherwise from comparing its "id" with the id
 * given to the constructor. Rows are recycled through a private holder kept as the row view's tag.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * @ClassName TeamAapter
 * @Description: 合拍列表
 */
public class TeamAapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged;
     * it must not be null, since getCount reads its size directly.
     */
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;// 图片加载
    /**
     * Set once in the constructor; when true every bound row makes its radio button visible.
     */
    private boolean isSelect;
    /**
     * Id of the row to pre-check when that row has no "isChecked" entry; an empty value or "0"
     * pre-checks nothing.
     */
    private String mid;


    public TeamAapter(Context context, List<Map<String, Object>> datas, boolean flag, String id) {
        this.mContext = context;
        this.mDatas = datas;
        isSelect = flag;
        mid = id;
        this.mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_team, null);
            holder = new ViewHolder();

            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.mImageView);

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSex = (TextView) convertView.findViewById(R.id.tvSex);
            holder.tvLocation = (TextView) convertView
                    .findViewById(R.id.tvLocation);
            holder.tvMotto = (TextView) convertView.findViewById(R.id.tvMotto);
            holder.tvPraise = (TextView) convertView
                    .findViewById(R.id.tvPraise);
            holder.tvStars = (TextView) convertView.findViewById(R.id.tvStars);

            holder.rdo_sel = (RadioButton) convertView
                    .findViewById(R.id.rdo_sel);

            // Storing the holder as the tag lets recycled rows skip the findViewById calls above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Map<String ,Object> data = mDatas.get(position);
        // A null or empty map leaves every widget untouched, so a recycled row keeps showing the
        // previous row's values.
        if (null != data && data.size() > 0) {
            holder.tvName.setText(StringUtils.toString(data.get("name")));
            holder.tvSex.setText(StringUtils.toString(data.get("sexLabel")));
            holder.tvMotto.setText(StringUtils.toString(data.get("motto")));
            holder.tvPraise.setText(StringUtils.toString(data.get("praiseCount")));// 赞
            holder.tvStars.setText(StringUtils.toString(data.get("collectCount")));// 星

            // Cleared before the lookup because rows are recycled; without this, a row lacking
            // base info would show the last row's store name.
            holder.tvLocation.setText("");
            if (data.containsKey("photobaseIDInfo")) {
                Map<String, Object> photoBaseInfo = (Map<String, Object>) data.get("photobaseIDInfo");

                if (null != photoBaseInfo && photoBaseInfo.size() > 0) {
                    holder.tvLocation.setText(StringUtils.toString(photoBaseInfo.get("storename")));// 摄影基地名称
                }
            }

            String pic = StringUtils.getImgUrl(data.get("avatar"));// 头像
            if(!StringUtils.isEmpty(pic)){
                imageLoader.displayImage(pic, holder.mImageView);
            } else {
                // Cancelling any pending load stops a late download for the view's previous row
                // from replacing the default image.
                imageLoader.cancelDisplayTask(holder.mImageView);
                holder.mImageView.setImageResource(R.drawable.default_img);
            }

            // Visibility and checked state are reset on each bind so recycled rows do not carry
            // over the previous row's radio state.
            holder.rdo_sel.setVisibility(View.GONE);
            holder.rdo_sel.setChecked(false);
            if (isSelect) {
                holder.rdo_sel.setVisibility(View.VISIBLE);
            }

            // String concatenation turns any id type into text, so an Integer 12 and the string
            // "12" compare equal below; a missing id becomes "null".
            String fid = "" + data.get("id");
            if (data.containsKey("isChecked")) {
                // The entry must hold a Boolean or the cast throws; when present it overrides the
                // mid match.
                boolean b = (Boolean) data.get("isChecked");
                holder.rdo_sel.setChecked(b);
            } else {
                // Example: mid "12" with a row whose id is 12 gives fid "12", so that row is
                // checked; with mid "0" no row is.
                if (!StringUtils.isEmpty(mid) && !mid.equals("0") && fid.equals(mid)) {
                    holder.rdo_sel.setChecked(true);
                }
            }

        }

        return convertView;
    }

    /**
     * Caches the row's child views so they are looked up only once per inflated row.
     */
    private class ViewHolder {
        ImageView mImageView;

        TextView tvName, tvSex, tvLocation, tvMotto, tvPraise, tvStars;

        RadioButton rdo_sel;
    }

}
