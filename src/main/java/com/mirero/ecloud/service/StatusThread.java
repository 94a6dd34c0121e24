/*
 * Periodically asks the server for the online status of a list of users, sending through the
 * Sender it was given. SetPullStatus sets the list and resumes polling, and run waits on the
 * monitor until the next due time. Pause halts polling until the next SetPullStatus, and Stop or
 * an interrupt ends the thread.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;

/**
 * 定时拉取会话对方在线状态的线程：每隔 INTERVAL 毫秒按最近一次 SetPullStatus 给出的列表发送 0182。
 * Pause() 停止拉取，直到下一次 SetPullStatus。
 */
public class StatusThread extends Thread {

	/** 发送数据包的一方（CommunicationService） */
	public interface Sender {
		boolean send(OutgoingMessage message);
	}

	public static final long INTERVAL = 60 * 1000;

	private final Sender sender;
	private final int companyID;
	private final int userID;
	private int pullType;
	private int[] idList;
	private boolean paused = true;
	private boolean stopped;
	private long next;

	public StatusThread(Sender sender, int companyID, int userID) {
		super("im-status");
		setDaemon(true);
		this.sender = sender;
		this.companyID = companyID;
		this.userID = userID;
	}

	public synchronized void SetPullStatus(int pullType, int[] idList) {
		this.pullType = pullType;
		this.idList = idList;
		// Only a resume resets the schedule; changing the list while running keeps the current due
		// time. For example, a resume at t=0 sends at 60000, then at 120000.
		if (paused) {
			// 调用方刚刚自己拉取过一次，下一次在一个周期之后
			next = System.currentTimeMillis() + INTERVAL;
			paused = false;
		}
		notifyAll();
	}

	public synchronized void Pause() {
		paused = true;
	}

	public synchronized void Stop() {
		stopped = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			int type;
			int[] ids;
			synchronized (this) {
				long now = System.currentTimeMillis();
				while (!stopped && (paused || now < next)) {
					try {
						// A timeout of 0 waits until notified, which is how a paused thread
						// sleeps; because Pause does not notify, a timed wait ends first and then
						// the thread waits indefinitely.
						wait(paused ? 0 : next - now);
					} catch (InterruptedException e) {
						return;
					}
					now = System.currentTimeMillis();
				}
				if (stopped) {
					return;
				}
				type = pullType;
				ids = idList;
				next = now + INTERVAL;
			}
			// The packet is sent after the lock is released, and the next due time counts from the
			// moment it was taken.
			sender.send(new Out0182(companyID, userID, type, ids));
		}
	}
}
