/*
 * Lists photos with checkboxes and lets the user pick at most photosCount of them. Each pick is
 * stored as "isSelect" in the row's map and counted in selectedCount, and every change rewrites
 * the title with a red "(selected / total)" count. The activity reads the rows and the count back
 * through getList and getSelectedCount.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.photo.PhotoSelectActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class PhotoSelectAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	private PhotoSelectActivity context;
	private TextView tv_title;
	int selectedCount=0;
	private MyProgressDialog dg;
	private Map<String, Object> photoMap;
	private int photosCount;
	
	public List<Map<String, Object>> getList() {
		return list;
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	public PhotoSelectAdapter(PhotoSelectActivity context,TextView tv_title) {
		super();
		this.context = context;
		this.tv_title=tv_title;
		this.dg=new MyProgressDialog(context);
		this.photoMap=context.data;
	}
	
	/**
	 * selectedCount is taken as given by the caller and is not recounted from the rows' "isSelect"
	 * values.
	 */
	public void setData(List<Map<String,Object>> mList,int photosCount,int selectedCount){
		this.list=mList;
		this.photosCount=photosCount;
		this.selectedCount=selectedCount;
		notifyDataSetChanged();
	}
	
	/**
	 * When a list already exists, the new rows are appended to that same list object and
	 * photosCount keeps its earlier value; otherwise this acts as setData.
	 */
	public void addData(List<Map<String,Object>> mList,int photosCount,int selectedCount){
		this.selectedCount=selectedCount;
		if(this.list==null){
			this.setData(mList, photosCount, selectedCount);
		}else{
			this.list.addAll(mList);
			notifyDataSetChanged();
		}
		
	}
	

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_select_item, null);
			holder.photo=(ImageView) convertView.findViewById(R.id.photo);
			holder.albums=(ImageView) convertView.findViewById(R.id.albums);
			holder.cbSelect=(CheckBox) convertView.findViewById(R.id.cbSelect);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Held final so the click listener opens the photo of the row that was bound here.
		final Map<String, Object> item = list.get(position);
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				// The viewer gets only this row's full-size image, at index 0.
				String[] urls={""+item.get("photoFullNail")};
				intent.putExtra("image_urls",urls );
				intent.putExtra("image_index", 0);
				context.startActivity(intent);
			}
		});
		
		ImageLoader.getInstance().displayImage(""+item.get("photoThumbNail"), holder.photo);
		holder.cbSelect.setOnClickListener(new CheckboxListener(holder.cbSelect,position));
		// Only a value of 1 checks the box; any other value leaves it unchecked.
		int isSelect=StringUtils.toInt(item.get("isSelect"));
		if(isSelect==1){
			holder.cbSelect.setChecked(true);
		}else{
			holder.cbSelect.setChecked(false);
		}
		return convertView;
	}
	
	class CheckboxListener implements View.OnClickListener{
		int position;
		CheckBox cbSelect;

		public CheckboxListener(CheckBox cbSelect,int position) {
			super();
			this.position = position;
			this.cbSelect=cbSelect;
		}

		@Override
		public void onClick(View v) {
			// By the time onClick runs, the click has already toggled the box, so isChecked is its
			// new state.
			if(cbSelect.isChecked()){
				// Example: with photosCount 10 and selectedCount 10, checking an eleventh photo
				// unchecks it again and returns without touching the title.
				if(selectedCount==photosCount){
					cbSelect.setChecked(false);
					list.get(position).put("isSelect",0);
					return;
				}else{
					selectedCount++;
					list.get(position).put("isSelect",1);
				}
			}else{
				selectedCount--;
				list.get(position).put("isSelect",0);
			}
			
			// The red span runs from the end of the label to the end of the text, so only the
			// count part is colored.
			String selectCount="（"+selectedCount+" / "+photosCount+"）";
			String ss="选择相片";
			SpannableString spannableString = new SpannableString(ss+selectCount);
			 //利用span去更改需要变色的部分内容  
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), ss.length(), (ss+selectCount).length(),   
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			tv_title.setText(spannableString);
		}
		
	}
	
	class ViewHolder{
		ImageView photo;
		ImageView albums;
		CheckBox cbSelect;
	}

}
