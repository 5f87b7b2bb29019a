package cn.com.zalrilia.lvpai.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow that closes on a touch outside it or on the back key.
 */
public class MPopView extends PopupWindow {

	public MPopView(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		// Outside touches only reach the popup when it has a background.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
