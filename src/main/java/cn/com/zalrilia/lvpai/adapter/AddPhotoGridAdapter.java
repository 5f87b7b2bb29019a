/*
 * Binds a grid of square photo cells, each showing a drawable resource, a local file or a remote
 * image, with an optional remove button. The cell size is computed once in the constructor, and
 * getCount caps the cells at maxSize. The adapter never removes items itself; it only reports the
 * tapped position to OnRemoveClickListener, and the caller changes the list.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 照片格子：已上传的图片(imgurl)、本地已选图片(localFile)和添加按钮(res)。
 * Cells are square: the screen width less margin (dp, both sides together) and the column spaces
 * (dp), divided by numColumns. At most maxSize cells are shown.
 */
public class AddPhotoGridAdapter extends HuBaseAdapter<Icons> {
	/**
	 * Side length of every cell in pixels, computed once from the constructor arguments and
	 * applied to each bound ImageView.
	 */
	private int itemWidth;
	private int maxSize = Integer.MAX_VALUE;
	private boolean removeVisibility;
	private OnRemoveClickListener onRemoveClickListener;

	public AddPhotoGridAdapter(Context context, List<Icons> datas, int numColumns, int margin, int space) {
		super(context, datas, R.layout.item_add_photo_grid);
		itemWidth = UIHelper.getGridItemWidth(context, numColumns, margin, 0, space);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setRemoveVisibility(boolean removeVisibility) {
		this.removeVisibility = removeVisibility;
	}

	public void setOnRemoveClickListener(OnRemoveClickListener onRemoveClickListener) {
		this.onRemoveClickListener = onRemoveClickListener;
	}

	@Override
	public int getCount() {
		// Caps the visible cells: with 10 items and maxSize 9, only the first 9 are bound, so the
		// last item never shows.
		return Math.min(super.getCount(), maxSize);
	}

	@Override
	public void convert(ViewHolder holder, Icons item, final int position) {
		ImageView imageView = holder.getView(R.id.mImageView);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
		if (item.getRes() != 0) {
			imageView.setImageResource(item.getRes());
		} else if (!StringUtils.isEmpty(item.getLocalFile())) {
			UIHelper.displayImage("file://" + item.getLocalFile(), imageView, itemWidth, itemWidth);
		} else {
			ImageLoader.getInstance().displayImage(StringUtils.toString(item.getImgurl()), imageView);
		}
		// 添加按钮不能删除
		holder.setView(R.id.btn_remove, removeVisibility && item.getRes() == 0 ? View.VISIBLE : View.GONE,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener set, the click does nothing; position is the index this
						// cell was bound with.
						if (onRemoveClickListener != null) {
							onRemoveClickListener.onRemoved(position);
						}
					}
				});
	}

	public interface OnRemoveClickListener {
		void onRemoved(int position);
	}
}
