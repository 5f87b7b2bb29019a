/*
 * Base for the list and grid adapters here: it holds a context, a data list and one row layout.
 * getView gets a ViewHolder for the row and hands it to the subclass's convert together with the
 * item and its position.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用 layoutId 布局，由子类在 convert 中绑定数据。
 * setData keeps the given list itself (null = no rows); addData appends into it.
 */
public abstract class HuBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private int layoutId;

	public HuBaseAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
	}

	public void setData(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public void addData(List<T> datas) {
		// With no list yet, the given list is adopted as it is, even if it is null. Otherwise its
		// items are appended to the current list, which is the caller's own list from setData or
		// the constructor.
		if (mDatas == null) {
			setData(datas);
		} else if (datas != null) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public List<T> getData() {
		return mDatas;
	}

	public T getData(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, layoutId, position);
		convert(holder, getItem(position), position);
		return holder.getmConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
