/*
 * RecyclerView adapter that shows destination maps as cards, each with a picture loaded through
 * getImgUrl and the "cityName" text, and reports taps to an optional listener. Each click reads
 * the listener field when it fires, so a listener set after binding still receives clicks.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 目的地列表adapter
 */
public class DestinationAdapter extends RecyclerView.Adapter<DestinationAdapter.DestinationView> {
	
	private OnItemClickListner onItemClickListner;
	
    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
		this.onItemClickListner = onItemClickListner;
	}

	private List<Map<String,Object>> mDatas;
	private ImageLoader imageLoader;
    /**
     * Keeps a reference to the given list; getItemCount reads its size on each call.
     */
    public DestinationAdapter(List<Map<String,Object>> list) {
        mDatas=list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public DestinationView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_destination_recycler,viewGroup,false);
        DestinationView destinationView=new DestinationView(mView);
        return destinationView;
    }

    @Override
    public void onBindViewHolder(final DestinationView viewHolder, final int position) {
        final Map<String,Object>item=mDatas.get(position);
        String pictureUrl = StringUtils.toString(item.get("picture"));
		// An empty picture url skips loading and leaves the image view as it was.
		if (!StringUtils.isEmpty(pictureUrl)) {
			imageLoader.displayImage(StringUtils.getImgUrl(pictureUrl), viewHolder.imageView);
		}
		viewHolder.textView.setText(StringUtils.toString(item.get("cityName")));
		
		// Each bind replaces the row's click listener, and the position reported is the one
		// captured at this bind.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemClickListner != null) {
					onItemClickListner.onItemClick(viewHolder.itemView, position);
				}
			}
		});
		
    }

    @Override
    public int getItemCount() {
    	return mDatas.size();
    }

    public  static class DestinationView extends RecyclerView.ViewHolder{
    	ImageView imageView;
        TextView textView;

        public DestinationView(View itemView) {
            super(itemView);
            imageView=(ImageView) itemView.findViewById(R.id.mImageView);
            textView=(TextView) itemView.findViewById(R.id.tv_title);


        }
    }
    
    /**
     * Receives the clicked card's root view and the position it was bound at.
     */
    public interface OnItemClickListner {
    	public void onItemClick(View v, int position);
    }
}
