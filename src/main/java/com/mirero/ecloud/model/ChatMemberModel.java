/*
 * Plain holder for one member of a conversation; IMManager.getChatMemberIds reads only its user
 * id.
 */
package com.mirero.ecloud.model;

/**
 * 会话成员。
 */
public class ChatMemberModel {

	private int userid;
	private String username = "";
	private int sex;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
