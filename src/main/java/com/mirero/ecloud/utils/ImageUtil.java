package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.R;

import java.util.Locale;

/**
 * 按文件扩展名选文件图标。
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	public static int getFileIcon(String filename, Context context) {
		String name = filename == null ? "" : filename.toLowerCase(Locale.ENGLISH);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		if (ext.matches("jpg|jpeg|png|gif|bmp")) {
			return R.drawable.im_file_image;
		} else if (ext.matches("doc|docx")) {
			return R.drawable.im_file_word;
		} else if (ext.matches("xls|xlsx")) {
			return R.drawable.im_file_excel;
		} else if (ext.matches("ppt|pptx")) {
			return R.drawable.im_file_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.im_file_pdf;
		}
		return R.drawable.im_file_other;
	}
}
