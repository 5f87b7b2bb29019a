/*
 * Static helpers for file paths and sizes, built on the last '/' and '.' in a path string and on
 * java.io.File for sizes and deletion.
 */
package cn.com.zalrilia.lvpai.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 目录（含子目录）下所有文件的总字节数
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null for a directory that cannot be read, which then counts as 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 文件扩展名（不含点），如 /a/b.jpg 为 jpg，没有时为空串
	 */
	public static String getFileFormat(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// The dot must come after the last '/', so "/a.b/c" gives "" and "x.tar.gz" gives "gz".
		return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
	}

	/**
	 * 路径中的文件名，如 /a/b.jpg 为 b.jpg，路径为空时返回null
	 */
	public static String getFileName(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// Without a '/' the index is -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 文件字节数，不存在时为0
	 */
	public static long getFileSize(String path) {
		if (StringUtils.isEmpty(path)) {
			return 0;
		}
		File file = new File(path);
		// A directory also gives 0.
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * 字节数转为可读的大小，如 1536 为 1.50KB
	 */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			// E.g. 5242880 bytes gives "5.00MB"; anything below 1024, negative values included, is
			// printed as whole bytes.
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}

	public static boolean deleteFileWithPath(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// Directories are not deleted here; deleteDirectory handles them.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static boolean deleteDirectory(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		return deleteFile(new File(path));
	}

	/**
	 * Deletes children first because File.delete fails on a non-empty directory. The result
	 * reflects only the top delete, which fails if any child was left behind. A plain file also
	 * works, since listFiles gives null for it.
	 */
	private static boolean deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
