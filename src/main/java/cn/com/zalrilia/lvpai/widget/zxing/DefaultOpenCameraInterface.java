/*
 * Default camera opener; Camera.open() gives the first back-facing camera, or null without one.
 */
package cn.com.zalrilia.lvpai.widget.zxing;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        return Camera.open();
    }
}
