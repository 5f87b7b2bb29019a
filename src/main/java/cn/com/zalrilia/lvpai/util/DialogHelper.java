/*
 * Builds preconfigured AlertDialog builders; callers still call show() or create().
 */
package cn.com.zalrilia.lvpai.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	/**
	 * 只有“确定”按钮的提示框
	 */
	public static AlertDialog.Builder getMessageDialog(Context context, String message) {
		// A null listener means the button only dismisses the dialog.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null);
	}

	/**
	 * 列表选择框，点击某项后回调onClickListener(which为下标)，title为空时不显示标题
	 */
	public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener onClickListener) {
		// Tapping an item passes its index as which and closes the dialog; "取消" only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, onClickListener)
				.setNegativeButton("取消", null);
		if (!StringUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder;
	}

	public static AlertDialog.Builder getSelectDialog(Context context, String[] items,
			DialogInterface.OnClickListener onClickListener) {
		// The empty title makes the main overload skip setTitle.
		return getSelectDialog(context, "", items, onClickListener);
	}
}
