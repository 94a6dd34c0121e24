/*
 * Builds the text for the original-image checkbox: the localized label alone, or the label
 * followed by the formatted total size in parentheses.
 */
package com.mirero.ecloud.im.multimage;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

/**
 * 多图/视频选择界面的工具。
 */
public final class MultiImageUtil {

	private MultiImageUtil() {
	}

	/** “原图”勾选框的文字：未选中内容时只有标签，否则带上总大小，例如 “原图(1.5MB)” */
	public static String formatImageSize(long size) {
		String label = ECloudApp.i().getString(R.string.im_original_image);
		// A size of zero or less means nothing is selected, so no empty parentheses are shown.
		if (size <= 0) {
			return label;
		}
		return label + "(" + FileHelper.getFormatSize(size) + ")";
	}
}
