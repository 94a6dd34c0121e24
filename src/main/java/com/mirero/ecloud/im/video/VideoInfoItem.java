/*
 * Plain holder pairing a video file path with its selected flag for a selection list; neither
 * value is checked.
 */
package com.mirero.ecloud.im.video;

/**
 * 视频选择列表中的一个视频文件及其选中状态。
 */
public class VideoInfoItem {

	private String filePath;
	private boolean selected;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
