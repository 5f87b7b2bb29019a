/*
 * Contract for a touch handler that takes MotionEvents, reports scaling state and accepts an
 * OnGestureListener.
 */
package cn.com.zalrilia.lvpai.image;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	void setOnGestureListener(OnGestureListener listener);
}
