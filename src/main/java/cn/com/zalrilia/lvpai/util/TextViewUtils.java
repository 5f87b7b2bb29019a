/*
 * Fills groups of TextViews with values converted by StringUtils.toString, so null or the text
 * "null" shows as empty. Views are found by id in an activity or a parent view, or are passed in
 * directly.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {

	private static void setTextViewText(Activity activity,int tvId,String text){
		TextView tv=(TextView)activity.findViewById(tvId);
		tv.setText(text);
	}

	/**
	 * 设置TextView内容
	 */
	public static void setTextViewText(Activity activity,int[] tvIds,Object []objects){
		// When the array lengths differ, every update is skipped without notice; a matching prefix
		// is not filled either.
		if(tvIds.length==objects.length){
			for(int i=0;i<tvIds.length;i++){
				setTextViewText(activity,tvIds[i],StringUtils.toString(objects[i]));
			}
		}
	}

	private static void setTextViewText(View view,int tvId,String text){
		TextView tv=(TextView)view.findViewById(tvId);
		tv.setText(text);
	}

	public static void setTextViewText(View view,int[] tvIds,Object []objects){
		if(tvIds.length==objects.length){
			for(int i=0;i<tvIds.length;i++){
				setTextViewText(view,tvIds[i],StringUtils.toString(objects[i]));
			}
		}
	}

	/**
	 * 设置TextView内容
     */
	public static void setTextViewText(TextView[] tvIds,Object []objects){
        // There is no length check here: objects must have at least as many entries as tvIds.
        for(int i=0;i<tvIds.length;i++){
			tvIds[i].setText(StringUtils.toString(objects[i]));
        }
	}
}
