/*
 * A RecyclerView adapter that shows photographers with avatar, name and a radio button. Row clicks
 * are passed to an optional listener along with the row's position. The radio state comes from the
 * row's "isChecked" entry when it has one; otherwise the row is checked when its id matches mid.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class PhotographerSelectAdapter extends  RecyclerView.Adapter<PhotographerSelectAdapter.DestinationView>{

    private List<Map<String, Object>> mDatas;


    private ImageLoader imageLoader;
    private String mid;

    /**
     * Clicks made before a listener is set are ignored.
     */
    public void setOnItemClickListner(OnItemClickListner listner){
        this.onItemClickListner = listner;
    }

    private OnItemClickListner onItemClickListner;

    public interface OnItemClickListner{
        void onItemClick(View view, int index);
    }


    public PhotographerSelectAdapter(List<Map<String, Object>> datas,String mid) {
        this.mDatas = datas;
        imageLoader = ImageLoader.getInstance();
        this.mid = mid;
    }

    @Override
    public DestinationView onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photographer_sel, viewGroup, false);
        return new DestinationView(view);
    }

    @Override
    public void onBindViewHolder(final DestinationView viewHolder, final int position) {
        Map<String, Object> item = mDatas.get(position);
        String imgUrl = StringUtils.toString(item.get("avatar"));
        // Rows with an empty avatar value skip loading; others pass through StringUtils.getImgUrl
        // first.
        if(!StringUtils.isEmpty(imgUrl)){
            imageLoader.displayImage(StringUtils.getImgUrl(imgUrl), viewHolder.imageView);
        }
        viewHolder.textView.setText(StringUtils.toString(item.get("name")));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListner!=null){
                    // The position passed on is the one captured when the row was bound.
                    onItemClickListner.onItemClick(viewHolder.itemView,position);
                }
            }
        });
        // Cleared first so a recycled holder does not keep the previous row's selection.
        viewHolder.rdo_sel.setChecked(false);
        String id = "" + item.get("id");
        // An "isChecked" entry takes precedence over mid; it must be a Boolean, so another type
        // throws ClassCastException and a null value throws NullPointerException when unboxed.
        if (item.containsKey("isChecked")) {
            boolean ischecked = (Boolean) item.get("isChecked");
            viewHolder.rdo_sel.setChecked(ischecked);
        } else {
            // Example: mid "12" and id 12 give the string "12" on both sides, so the row is
            // checked; a mid of "0" or an empty mid checks nothing.
            if (!StringUtils.isEmpty(mid) && !mid.equals("0") && id.equals(mid)) {
                viewHolder.rdo_sel.setChecked(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // mDatas must not be null, since its size is read directly.
        return mDatas.size();
    }

    public static class DestinationView extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        RadioButton rdo_sel;

        public DestinationView(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.mImageView);
            textView = (TextView) itemView.findViewById(R.id.tv_title);
            rdo_sel = (RadioButton) itemView.findViewById(R.id.rdo_sel);
        }
    }
}
