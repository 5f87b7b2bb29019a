/*
 * Each constructor calls init after super, and init applies the typeface held by MyApplication.
 */
package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.MyApplication;

/**
 * A TextView drawn in the app's shared typeface (assets/fonts/HYXIZYJF.ttf).
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// isInEditMode is true in the layout editor, where the application typeface getter is
		// skipped and the preview keeps the default font.
		if (!isInEditMode()) {
			setTypeface(MyApplication.getInstanceTypeface());
		}
	}
}
