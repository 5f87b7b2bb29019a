package cn.com.zalrilia.lvpai.util.http;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Holds one UploadManager, built once with fixed chunking and timeout settings.
 */
public class QiNiuManager {

	private static QiNiuManager mInstance;
	private UploadManager uploadManager;

	private QiNiuManager() {
		// Files up to 512 KB go up in a single request. Larger ones are sent in 256 KB chunks, so
		// a 1 MB file takes 4 chunks. Timeouts are in seconds.
		Configuration config = new Configuration.Builder()
				.chunkSize(256 * 1024)
				// 分片上传时，每片的大小：256K
				.putThreshhold(512 * 1024)
				// 启用分片上传阀值：512K
				.connectTimeout(10)
				// 链接超时：10秒
				.responseTimeout(60)// 服务器响应超时：60秒
				.build();
		uploadManager = new UploadManager(config);
	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static QiNiuManager getInstance() {
		if (mInstance == null) {
			mInstance = new QiNiuManager();
		}
		return mInstance;
	}

	public UploadManager getUploadManager() {
		if (uploadManager == null) {
			getInstance();
		}
		return uploadManager;
	}

	/**
	 * 上传文件
	 * 
	 * @param filePath
	 *            上传文件路径
	 * @param key
	 *            上传后的文件名称（可含存储路径目录）
	 * @param token
	 *            上传凭证
	 * @param upCompletionHandler
	 *            响应处理
	 * @param uploadOptions
	 *            上传文件设置、可为空
	 */
	public void uploadFile(String filePath, String key, String token,
			UpCompletionHandler upCompletionHandler,
			UploadOptions uploadOptions) {
		uploadManager.put(filePath, key, token, upCompletionHandler,
				uploadOptions);
	}

	/**
	 * 计算本地文件的MD5值
	 * 
	 * @param file
	 *            文件
	 * @return 十六进制的MD5值，出错时返回null
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		String value = null;
		FileInputStream in = new FileInputStream(file);
		try {
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 keeps the value non-negative. The value is zero-padded on the left, so a
			// digest whose first byte is 0x0A still gives 32 hex characters.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

}
