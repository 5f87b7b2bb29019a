/*
 * Returns a Scroller's current velocity, a call available from API level 14.
 */
package cn.com.zalrilia.lvpai.widget;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
