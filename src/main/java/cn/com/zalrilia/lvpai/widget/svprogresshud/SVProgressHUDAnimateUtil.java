/*
 * Chooses the enter or exit animation resource for a progress HUD from its gravity.
 */
package cn.com.zalrilia.lvpai.widget.svprogresshud;

import android.view.Gravity;

import cn.com.zalrilia.lvpai.R;

public class SVProgressHUDAnimateUtil {

    private static final int INVALID = -1;

    /**
     * TOP and BOTTOM slide and CENTER fades. Any other value, including combined flags such as
     * TOP|CENTER_HORIZONTAL, returns INVALID (-1).
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.TOP:
                return isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
            default:
                return INVALID;
        }
    }

}
