/*
 * Shows photo maps as rows of R.layout.item_customerphotolist with a large image, photo name,
 * title and praise count, reusing rows through a view holder kept in each view's tag. setData
 * adopts the given list as it is. addData appends to the held list, or adopts the given list
 * through setData when none is held yet. Both trigger a redraw.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class CustomerPhotoListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public CustomerPhotoListAdapter(Context context) {
		this.context = context;
	}

	public Map<String, Object> getData(int position) {
		return list.get(position);
	}

	public void setData(List<Map<String, Object>> data) {
		// The list is held by reference, not copied, so later appends in addData also change the
		// caller's list.
		this.list = data;
		notifyDataSetChanged();
	}

	public void addData(List<Map<String, Object>> data) {
		if (list == null) {
			setData(data);
		} else {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customerphotolist, null);

			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.tv_photoName = (MyTextView) convertView.findViewById(R.id.tv_photoName);
			holder.tv_title = (MyTextView) convertView.findViewById(R.id.tv_title);
			holder.tv_praisecount = (MyTextView) convertView.findViewById(R.id.tv_praisecount);
			holder.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets the row background alpha to 100 on the 0 to 255 scale.
		holder.ll_item.getBackground().setAlpha(100);
		Map<String, Object> item = list.get(position);

		// 加载大图显示图片
		ImageLoader.getInstance().displayImage("" + item.get("photo"), holder.mImageView);
		holder.tv_photoName.setText(StringUtils.toString(item.get("photoName")));
		holder.tv_title.setText(StringUtils.toString(item.get("title")));
		// 点赞次数
		holder.tv_praisecount.setText(StringUtils.toString(item.get("photoViewPraiseCount")));

		// mutate() gives this view its own drawable state, so the alpha of 80 applies only to this
		// background and not to other views built from the same resource.
		holder.ll_praise.getBackground().mutate().setAlpha(80);

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_item;
		ImageView mImageView;
		MyTextView tv_photoName;
		MyTextView tv_title;
		MyTextView tv_praisecount;
		private LinearLayout ll_praise;
		
	}
}
