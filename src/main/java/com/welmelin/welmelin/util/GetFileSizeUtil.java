/*
 * Measures disk use by walking files recursively, and formats byte counts as B, KB, MB or GB text
 * with two decimals.
 */
package com.welmelin.welmelin.util;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtil {

	/**
	 * Size in bytes of a file, or of everything below a directory.
	 */
	public static long getFileSize(File f) throws Exception {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		// A directory adds bytes only through its children; its own entry length is not counted.
		for (File child : f.listFiles()) {
			size += getFileSize(child);
		}
		return size;
	}

	/**
	 * 1023 gives "1023B", 1536 gives "1.50KB", 12897484 gives "12.30MB".
	 */
	public static String FormetFileSize(long size) {
		// Units step by 1024, so 1073741824 bytes gives "1.00GB".
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
