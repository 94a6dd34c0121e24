package com.mirero.ecloud.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * IM 文件目录和文件大小的显示。
 */
public final class FileHelper {

	/** 收发文件、视频的根目录 */
	public static final String ecloud_root = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "ecloud" + File.separator;

	private FileHelper() {
	}

	/** 1023 → "1023B"，1536 → "1.5KB"，3 * 1024 * 1024 → "3MB" */
	public static String getFormatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.#").format(value) + units[unit];
	}

	/** 删除目录下的所有文件（目录本身保留），返回删除的文件数 */
	public static int deleteFiles(File dir) {
		int count = 0;
		File[] list = dir.listFiles();
		if (list == null) {
			return 0;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				count += deleteFiles(f);
				f.delete();
			} else if (f.delete()) {
				count++;
			}
		}
		return count;
	}
}
