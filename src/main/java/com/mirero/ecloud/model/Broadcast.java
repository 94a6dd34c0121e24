/*
 * Plain public-field holder for one broadcast row, with no logic.
 */
package com.mirero.ecloud.model;

/**
 * 一条广播消息（im_broadcast 表的一行）。
 */
public class Broadcast {

	public long Id;
	public String SendUser;
	public int RecverId;
	public String Title;
	public String Content;
	public int SendTime;
	public int ReadFlag;
}
