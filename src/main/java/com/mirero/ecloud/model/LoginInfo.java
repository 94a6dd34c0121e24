/*
 * Stores what the server returned for a successful login; CommunicationService fills it field by
 * field, and other code reads the user id from it. Permission codes live in a set, and reads and
 * replacements of that set share one lock.
 */
package com.mirero.ecloud.model;

import java.util.HashSet;
import java.util.Set;

/**
 * IM 登录结果：用户 id、账号、公司 id、权限和群人数上限。userid 为 0 表示未登录。
 */
public class LoginInfo {

	private volatile int userid;
	private String usercode = "";
	private int companyid;
	private int maxGroupMember;
	private final Set<Integer> purviews = new HashSet<Integer>();

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getMaxGroupMember() {
		return maxGroupMember;
	}

	public void setMaxGroupMember(int maxGroupMember) {
		this.maxGroupMember = maxGroupMember;
	}

	public synchronized boolean containsPurview(int purview) {
		return purviews.contains(purview);
	}

	/**
	 * Replaces the whole set, so a code missing from the new array no longer counts, and duplicate
	 * codes collapse into one.
	 */
	public synchronized void setPurviews(int[] list) {
		purviews.clear();
		for (int p : list) {
			purviews.add(p);
		}
	}
}
