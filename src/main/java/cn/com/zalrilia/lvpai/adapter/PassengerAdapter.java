/*
 * Lists passengers, each row showing name, passenger type, card type and card number, with
 * optional checkbox selection. The two public lists hold the selection: mSelected holds the
 * passenger ids and mSelectedModel holds the Passenger objects. Outside code reads both lists and
 * can seed mSelected. While checkboxes are shown, tapping a row toggles both lists together and
 * updates the checkbox.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Passenger;

import java.util.ArrayList;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {

	private Context mContext;
	private List<Passenger> mDatas;
	private LayoutInflater mInflater;
	/**
	 * When false, rows get no checkbox and no click listener is set here, so nothing can be
	 * selected.
	 */
	private boolean showCheckBox = true;// 是否显示选择框
	/** 被选中的数据 */
	public ArrayList<String> mSelected = new ArrayList<String>();
	/** 被选中的数据 */
	public ArrayList<Passenger> mSelectedModel = new ArrayList<Passenger>();

	public PassengerAdapter(Context context, List<Passenger> list) {
		mContext = context;
		mDatas = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_passenger, null);
			holder = new ViewHolder();
			holder.chk_select = (CheckBox) convertView
					.findViewById(R.id.chk_select);
			holder.btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_passengertype = (TextView) convertView
					.findViewById(R.id.tv_passengertype);
			holder.tv_cardtype = (TextView) convertView
					.findViewById(R.id.tv_cardtype);
			holder.tv_cardnum = (TextView) convertView
					.findViewById(R.id.tv_cardnum);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Passenger item = mDatas.get(position);
		// The delete button is always hidden in this adapter.
		holder.btn_delete.setVisibility(View.GONE);
		// Each row starts unchecked so a recycled view never shows the previous passenger's check;
		// the mSelected test below re-checks it where needed.
		holder.chk_select.setChecked(false);

		// The listener runs after getView returns, so it uses this final copy to update the same
		// row's checkbox.
		final ViewHolder itemHolder = holder;

		if (showCheckBox) {
			holder.chk_select.setVisibility(View.VISIBLE);
			// Ids selected from outside show checked; PassengerListActivity puts their Passenger
			// in mSelectedModel on each load, so this add finds it there already.
			if (mSelected.contains(item.getId())) {
				holder.chk_select.setChecked(true);
				if (!mSelectedModel.contains(item)) {
					mSelectedModel.add(item);
				}
			}
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With an empty selection the row is simply added; otherwise it is toggled by
					// whether its id is already present.
					if (mSelected.size() > 0) {
						if (!mSelected.contains(item.getId())) {
							mSelected.add(item.getId());
							mSelectedModel.add(item);
							itemHolder.chk_select.setChecked(true);
						} else {
							mSelected.remove(item.getId());
							// ArrayList.remove(Object) removes the first element that equals this
							// Passenger, so the two lists stay in step only while that equality
							// matches the same passenger.
							mSelectedModel.remove(item);
							itemHolder.chk_select.setChecked(false);
						}
					} else {
						mSelected.add(item.getId());
						mSelectedModel.add(item);
						itemHolder.chk_select.setChecked(true);
					}
				}
			});
		} else {
			// Hiding the box does not clear mSelected or mSelectedModel, so an earlier selection
			// stays readable.
			holder.chk_select.setVisibility(View.GONE);
		}

		holder.tv_name.setText(item.getName());
		holder.tv_passengertype.setText(item.getType());
		holder.tv_cardtype.setText(item.getCardType());
		holder.tv_cardnum.setText(item.getCardNum());
		return convertView;
	}

	private class ViewHolder {
		public CheckBox chk_select;
		public TextView tv_name;
		public TextView tv_passengertype;
		public TextView tv_cardtype;
		public TextView tv_cardnum;
		public ImageButton btn_delete;
		public LinearLayout ll_item;
	}

}
