/*
 * Shows shopping-cart entries. Each entry is a map of fields with a nested "itemIDLocal" map that
 * describes the product. Entries with a nonzero failureType are drawn as invalid, without a
 * checkbox or price block. Checked entries are tracked by id in the static selectedIds list,
 * shared by every instance, so checkbox state follows the entry rather than the recycled view. A
 * tap opens the series detail for the nested product id, and a long press asks for confirmation
 * and then calls removeData.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list as passed, so removeData also removes
	 * from the caller's list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	private Activity mActivity;

	private OnRemovedClickListener onRemovedClickListener;
	private OnCheckedChkChangeListener onCheckedChkChangeListener;

	/**
	 * Static, so selections persist across adapter instances until some code clears the list; ids
	 * are stored as StringUtils.toString of each entry's "id".
	 */
	public static ArrayList<String> selectedIds = new ArrayList<String>();

	public ShoppingListAdapter(Activity mActivity,
			List<Map<String, Object>> mDatas) {
		this.mActivity = mActivity;
		this.list = mDatas;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * The listener is told of every removal, before the row leaves the list, and it receives the
	 * removed position.
	 */
	public void removeData(int pos) {
		if (onRemovedClickListener != null) {
			onRemovedClickListener.onRemoved(pos);
		}
		list.remove(pos);
		notifyDataSetChanged();
	}

	public void setOnRemovedClickListener(
			OnRemovedClickListener onRemovedClickListener) {
		this.onRemovedClickListener = onRemovedClickListener;
	}

	public void setOnCheckedChkChangeListener(
			OnCheckedChkChangeListener onCheckedChkChangeListener) {
		this.onCheckedChkChangeListener = onCheckedChkChangeListener;
	}

	/**
	 * removeData calls this with the position about to be removed.
	 */
	public interface OnRemovedClickListener {
		public void onRemoved(int position);
	}

	/**
	 * A checkbox tap calls this after selectedIds is already updated.
	 */
	public interface OnCheckedChkChangeListener {
		public void onCheckChk(int position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopping_list_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			holder.tv_status = (MyTextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_date_str = (MyTextView) convertView
					.findViewById(R.id.tv_date_str);
			holder.tv_date = (MyTextView) convertView.findViewById(R.id.tv_date);
			holder.tv_series = (MyTextView) convertView
					.findViewById(R.id.tv_series);
			holder.tv_series_price = (MyTextView) convertView
					.findViewById(R.id.tv_series_price);
			holder.tv_diy = (MyTextView) convertView.findViewById(R.id.tv_diy);
			holder.tv_diy_price = (MyTextView) convertView
					.findViewById(R.id.tv_diy_price);
			holder.tv_total = (MyTextView) convertView
					.findViewById(R.id.tv_total);
			holder.tv_total_price = (MyTextView) convertView
					.findViewById(R.id.tv_total_price);
			holder.tv_failureTypeLabel = (MyTextView) convertView
					.findViewById(R.id.tv_failureTypeLabel);
			holder.rl_diy = (RelativeLayout) convertView
					.findViewById(R.id.rl_diy);
			holder.ll_pro = (LinearLayout) convertView
					.findViewById(R.id.ll_pro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception during binding, such as a nested "itemIDLocal" value that is not a Map
		// failing the cast, is printed, and the row is returned partly bound instead of ending the
		// list.
		try {
			Map<String, Object> item = list.get(position);
			if (item != null && item.size() > 0) {
				final Map<String, Object> itemIDLocal = (Map<String, Object>) item
						.get("itemIDLocal");
				final String id = StringUtils.toString(item.get("id"));
				// Resets every view the invalid-entry branch may change, because a recycled row
				// may come from an invalid entry.
				holder.tv_status.setVisibility(View.GONE);
				holder.cb.setVisibility(View.VISIBLE);
				holder.tv_failureTypeLabel.setVisibility(View.GONE);
				holder.tv_failureTypeLabel.setText("");
				holder.tv_status.setText("");
				holder.ll_pro.setVisibility(View.VISIBLE);
				int failureType = StringUtils.toInt(item.get("failureType"));
				// Any nonzero failureType marks the entry invalid: the checkbox and price block
				// are hidden, and the status and failure label are shown.
				if (failureType != 0) {
					holder.cb.setVisibility(View.GONE);
					holder.tv_status.setText("无效");
					holder.tv_status.setVisibility(View.VISIBLE);
					holder.tv_failureTypeLabel.setVisibility(View.VISIBLE);
					holder.ll_pro.setVisibility(View.GONE);
					holder.tv_failureTypeLabel.setText(StringUtils
							.toString(item.get("failureTypeLabel")));
				}
				holder.layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Entries without a nested product map ignore taps.
						if (itemIDLocal == null) {
							return;
						}
						Intent intent = new Intent(mActivity,
								SeriesDetailActivityNew.class);
						intent.putExtra("id", itemIDLocal.get("id") + "");
						mActivity.startActivity(intent);
					}
				});
				holder.layout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						final MaterialDialog mMaterialDialog = UIHelper
								.getMaterialDialog(mActivity, "提示", "是否确定删除？");
						mMaterialDialog.setPositiveButton(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										// Uses the position this row was bound with; removeData
										// notifies the listener, removes the entry and rebinds all
										// rows, so later rows move up one position.
										removeData(position);
									}
								}).show();
						// Returning true consumes the long press, so the tap listener does not
						// also fire.
						return true;
					}
				});
				// The check is cleared and then set from selectedIds, since a recycled CheckBox
				// may still be checked for another entry.
				holder.cb.setChecked(false);
				if (selectedIds.contains(id)) {
					holder.cb.setChecked(true);
				}
				holder.cb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The CheckBox has already toggled when onClick runs, so isChecked gives
						// the new state; the contains check keeps ids unique.
						if (holder.cb.isChecked()) {
							if (!selectedIds.contains(id)) {
								selectedIds.add(id);
							}
						} else {
							selectedIds.remove(id);
						}
						if (onCheckedChkChangeListener != null) {
							onCheckedChkChangeListener.onCheckChk(position);
						}
					}
				});

				// Image and name come only from the nested product map; the image URL goes through
				// StringUtils.getImgUrl.
				if (itemIDLocal != null) {
					ImageLoader.getInstance().displayImage(
							StringUtils.getImgUrl(itemIDLocal
									.get("photosLocalFirst")), holder.img);
					holder.name.setText(StringUtils.toString(itemIDLocal
							.get("itemName")));
				}
				holder.tv_series.setText(StringUtils.toString(item
						.get("paymentTypeLabel")));
				holder.tv_series_price.setText("￥"
						+ StringUtils.toString(item.get("paymentTypePrice")));

				StringUtils.toString(item.get("photoDate"));
				holder.tv_date_str.setText("预约档期");
				holder.tv_date.setText(StringUtils.toString(item
						.get("photoDate")));
				// The DIY block is hidden by default and shown only when paymentType is 3, listing
				// the selected count and factory goods price.
				holder.rl_diy.setVisibility(View.GONE);
				if (StringUtils.toInt(item.get("paymentType")) == 3) {
					holder.rl_diy.setVisibility(View.VISIBLE);
					holder.tv_diy.setText("DIY产品"
							+ StringUtils.toString(item.get("selectedCount"))
							+ "件");
					holder.tv_diy_price.setText(""
							+ StringUtils.toString(item.get("factoryGoodsPrice")));
				}

				holder.tv_total.setText("总计");
				holder.tv_total_price.setText("￥"
						+ StringUtils.toString(item.get("totalPrice"))); // 总价
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {

		LinearLayout ll_pro;
		LinearLayout layout;
		CheckBox cb;
		ImageView img;
		MyTextView name, tv_status, tv_date_str, tv_date, tv_series,
				tv_series_price, tv_diy, tv_diy_price, tv_total,
				tv_total_price, tv_failureTypeLabel;
		RelativeLayout rl_diy;
	}
}
