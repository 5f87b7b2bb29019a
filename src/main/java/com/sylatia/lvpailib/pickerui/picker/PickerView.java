/*
 * Shows a PickerUIListView in a full-width popup at the bottom of the activity, with cancel and OK
 * buttons, and reports a chosen index to an OnSelectedItemListener. The constructor inflates and
 * wires everything, so setData should run before show for the list to have items. The listener
 * fires on an item click with that item's index, and on OK with the item at the list's center
 * after the popup closes.
 */
package com.sylatia.lvpailib.pickerui.picker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sylatia.lvpailib.R;
import cn.com.zalrilia.lvpai.widget.MPopView;
import com.sylatia.lvpailib.pickerui.picker.PickerUIListView.PickerUIItemClickListener;

import java.util.List;

public class PickerView {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private PickerUIListView mPickerUIListView;
	private MPopView mPopView;
	private Button btn_cancel, btn_ok;
	private List<String> mData;
	public OnSelectedItemListener onSelectedItemListener;
	
	public PickerView(Activity activity) {
		this.mActivity = activity;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	private void init() {
		View pickView = mInflater.inflate(R.layout.pickerui, null);
		btn_cancel = (Button) pickView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_ok = (Button) pickView.findViewById(R.id.btn_ok);		
		
		mPickerUIListView = (PickerUIListView) pickView.findViewById(R.id.picker_ui_listview);
		// An item click reports its index but leaves the popup open.
		mPickerUIListView.setOnClickItemPickerUIListener(new PickerUIItemClickListener() {
			@Override
			public void onItemClickItemPickerUI(int which, int index, String valueResult) {
				if (PickerView.this.onSelectedItemListener != null) {
					PickerView.this.onSelectedItemListener.onSelectedItem(index);
				}
			}
		});
		
		mPopView = new MPopView(pickView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopView.setAnimationStyle(R.style.anim_popup_wheel);// 进入关闭动画
		mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// OK dismisses the popup first, then reads whichever item sits at the center of the list.
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();

				if (PickerView.this.onSelectedItemListener != null) {
					int index = mPickerUIListView.getItemInListCenter();
					PickerView.this.onSelectedItemListener.onSelectedItem(index);
				}
			}
		});
	}
	
	/**
	 * Centers on the middle item: with 5 items, 5/2 = 2 selects the third, and an empty list gives
	 * 0. A null list throws on size().
	 */
	public void setData(List<String> data) {
		mData = data;
		mPickerUIListView.setItems(mActivity, mData, 0, mData.size()/2, false);
	}
	/**
	 * centerPosition is passed straight through without checking it against the list size.
	 */
	public void setData(List<String> data,int centerPosition) {
		mData = data;
		mPickerUIListView.setItems(mActivity, mData, 0, centerPosition, false);
	}
	public void setBtnTextColor(int color){
		btn_cancel.setTextColor(color);
		btn_ok.setTextColor(color);
	}
	public void show() {
		if (mPopView != null) {
			// Anchoring on the decor view with Gravity.BOTTOM and zero offsets pins the popup to
			// the bottom of the window.
			mPopView.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void dismiss() {
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
		}
	}
	/**
	 * This replaces the built-in handler, so cancel stops dismissing the popup unless the new
	 * listener calls dismiss.
	 */
	public void setonCancelListener(OnClickListener onOkListener){
		btn_cancel.setOnClickListener(onOkListener);
	}
	public void setOnSelectedItemListener(OnSelectedItemListener onSelectedItemListener) {
		this.onSelectedItemListener = onSelectedItemListener;
	}

	public interface OnSelectedItemListener {
		void onSelectedItem(int index);
	}

}
