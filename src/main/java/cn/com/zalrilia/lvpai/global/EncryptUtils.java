/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's content, and renders each digest
 * as lowercase hex through the shared toHex helper.
 */
package cn.com.zalrilia.lvpai.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5加密：字符串（密码、接口签名）和文件内容，返回32位小写十六进制
 */
public class EncryptUtils {

	public static String encodeMD5String(String str) {
		// Null input gives an empty string, as does any failure below.
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 文件MD5，读取失败返回null
	 */
	public static String getFileMD5(File file) {
		// A null file, a missing path or a directory returns null without opening anything.
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// The file is read in 8 KB chunks so it is never loaded whole into memory.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two hex digits, high nibble first. Masking with 0xf drops sign
			// extension, so byte -1 gives ff.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
