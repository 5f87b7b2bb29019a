package cn.com.zalrilia.lvpai.widget.image;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change with depth: the page leaving to the left slides away as usual, while the page
 * below it stays in place, fading in and growing from 75% as it is uncovered.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= 0 || position >= 1) {
			// The current page, the one leaving to the left and those off screen: default slide.
			page.setAlpha(position < -1 || position >= 1 ? 0 : 1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// The page to the right: hold it under the current one and fade/scale it in.
			page.setAlpha(1 - position);
			page.setTranslationX(-page.getWidth() * position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
