/*
 * ProgressDialog that ignores touches outside its window instead of closing.
 */
package cn.com.zalrilia.lvpai.customview;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(false);
	}
	
	
}
