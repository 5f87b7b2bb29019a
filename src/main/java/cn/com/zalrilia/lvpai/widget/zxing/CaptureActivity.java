/*
 * Opens the camera in onResume and releases it in onPause, attaching the preview to the surface in
 * whichever of onResume and surfaceCreated runs second. Frames are taken one at a time: a one-shot
 * preview callback hands a frame to a decode task on the thread pool, and the callback is set
 * again only when that frame fails to decode, so frames do not pile up while a decode runs. A
 * decoded web URL opens the web view page, any other text shows as a toast, and the activity then
 * finishes.
 */
package cn.com.zalrilia.lvpai.widget.zxing;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫：逐帧取相机预览（NV21）解码二维码，解出网址时在网页页面打开，其他文字提示给用户
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
	/** 解码放到线程池，不占用串行的AsyncTask队列 */
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecInterface() {
		@Override
		public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
		}
	};
	/**
	 * One reader is shared by every decode task and reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceHolder holder;
	/**
	 * Lets onResume and surfaceCreated each tell whether the other has already run.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Preview size in pixels, read when the camera opens and used to wrap each NV21 frame.
	 */
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initHeader(this, "扫一扫");
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = openCameraInterface.open();
		if (camera == null) {
			showToast("无法打开相机");
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		// Rotates only what is shown on screen; the frame bytes given to the decoder keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		if (hasSurface) {
			setPreviewDisplay();
		}
		// A one-shot callback delivers a single frame and then removes itself; the decode task
		// sets it again when needed.
		camera.setOneShotPreviewCallback(this);
		// 没有预览界面时也可先开始预览，界面创建后再设置一次（Camera.setPreviewDisplay允许）
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Cleared before release so no more frames arrive for a camera that is gone.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				setPreviewDisplay();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		taskExec.execute(new DecodeTask(), data);
	}

	/**
	 * 解码一帧：解不出时再取下一帧
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, String> {
		@Override
		protected String doInBackground(byte[]... data) {
			try {
				// The luminance source reads the Y plane at the start of the NV21 buffer, over the
				// full width by height frame with no crop and no mirroring.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height, 0, 0, width,
						height, false);
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException | RuntimeException e) {
				return null;
			} finally {
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// The activity may have paused while the frame decoded; the camera is then gone and
			// the result is dropped.
			if (camera == null) {
				return;
			}
			if (text == null) {
				// Asks for the next frame only after this one failed.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				if (URLUtil.isNetworkUrl(text)) {
					Bundle bundle = new Bundle();
					bundle.putString("targetValue", text);
					UIHelper.startActivity(CaptureActivity.this, WebViewActivity.class, bundle);
				} else {
					showToast(text);
				}
				finish();
			}
		}
	}
}
