package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TabHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.widget.zxing.CaptureActivity;
import cn.com.zalrilia.lvpai.wxapi.WXEntryActivity;

public class ScanTest extends JobTest {
	/** A preview frame (NV21) of the camera showing the QR code of the text, or a blank one. */
	static byte[] frame(int w, int h, String text) throws Exception {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 235);
		if (text != null) {
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (m.get(x, y)) f[(y + (h - side) / 2) * w + x + (w - side) / 2] = 16;
		}
		return f;
	}

	// the scan button of the mine tab opens the scanner; a frame with no code is skipped, the next one is decoded:
	// a web address opens in the web page screen, other text is shown
	@Test
	public void scanQrCode() throws Exception {
		Screens.guideSeen();
		Login.as(this, "13800000001", "abc123");
		startApp(1500);
		MainActivity main = await(MainActivity.class, 5000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		host.run(1000);
		Camera camera = scanner(main);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
		host.run(1000);
		assertTrue(host.top() instanceof CaptureActivity);
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "http://api.example/img/qrcode2.png"));
		WebViewActivity web = await(WebViewActivity.class, 3000);
		assertEquals("http://api.example/img/qrcode2.png", web.getIntent().getStringExtra("targetValue"));
		web.finish();
		await(MainActivity.class, 2000);
		camera = scanner(main);
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "member 10086"));
		await(MainActivity.class, 3000);
		assertEquals("member 10086", toast());
	}

	/** Clicks 扫一扫 and gives the scanner's camera. */
	Camera scanner(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_qrcode).performClick();
		CaptureActivity capture = await(CaptureActivity.class, 3000);
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(capture);
	}

	// WeChat's callback screen opens and closes
	@Test
	public void weChatCallback() throws Exception {
		Activity a = host.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
		assertTrue(a.isFinishing());
	}
}
