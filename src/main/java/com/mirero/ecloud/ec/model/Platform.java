/*
 * A plain data holder for one service account, filled through its setters; the platform screens
 * read its pid, title, description and image path.
 */
package com.mirero.ecloud.ec.model;

/**
 * 服务号（im_platform 表的一行）。
 */
public class Platform {

	private int id;
	/**
	 * Stored as a string and compared with equals against intent extras; it is kept apart from the
	 * numeric id.
	 */
	private String pid;
	private String title;
	private String desc;
	private String imgpath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
