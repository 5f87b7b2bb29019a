/*
 * Single-method contract for obtaining a Camera, so the way it is opened can be swapped.
 */
package cn.com.zalrilia.lvpai.widget.zxing;

import android.hardware.Camera;

public interface OpenCameraInterface {
    Camera open();
}
