/*
 * Ties scroll pausing to universal-image-loader's global instance, so a pause or resume affects
 * every image load in the app, not just this list's.
 */
package cn.com.zalrilia.lvpai.interfaces;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * PauseOnScrollListener for universal-image-loader.
 */
public class UILPauseOnScrollListener extends PauseOnScrollListener {

    public UILPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        ImageLoader.getInstance().resume();
    }

    @Override
    public void pause() {
        ImageLoader.getInstance().pause();
    }
}
