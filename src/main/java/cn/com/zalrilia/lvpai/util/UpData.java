/*
 * Builds a multipart/form-data request body by hand on one HttpURLConnection. It writes one text
 * part per params entry, then an optional JPEG part named "file", then the closing boundary. Only
 * a 200 response is read; its body is buffered whole as UTF-8 and handed to JsonUtils.string2map.
 */
package cn.com.zalrilia.lvpai.util;

import android.graphics.Bitmap;

import cn.com.zalrilia.lvpai.global.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片上传：以multipart/form-data POST到上传服务器（qiniu/getUploadTokenForQiniu返回的uploadServer），
 * 文本参数（如token）各为一个字段，图片以JPEG放在"file"字段；返回服务器JSON转成的Map
 */
public class UpData {

	/**
	 * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
	 * "--". The same value must appear in the Content-Type header.
	 */
	private static final String BOUNDARY = "----LvpaiFormBoundary7MA4YWxkTrZu0gW";

	public static Map<String, Object> upPicAndTextForPost1(String url, Map<String, String> params, Bitmap bitmap)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (bitmap != null) {
				ByteArrayOutputStream image = new ByteArrayOutputStream();
				// Quality 100 compresses the whole bitmap into memory first, so the image is sent
				// as one byte array.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, image);
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(image.toByteArray());
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter is written even when params and bitmap are both null, which
			// gives a body with no parts.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any status other than 200 ends in an exception carrying the code, and the response
			// body is then not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("上传失败：" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return JsonUtils.string2map(body.toString("UTF-8"));
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
