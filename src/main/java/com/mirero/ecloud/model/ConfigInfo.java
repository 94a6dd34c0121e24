/*
 * Holds the chat background setting; setting null stores an empty string instead.
 */
package com.mirero.ecloud.model;

/**
 * IM 界面配置：当前用户的聊天背景文件。
 */
public class ConfigInfo {

	private String background = "";

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background == null ? "" : background;
	}
}
