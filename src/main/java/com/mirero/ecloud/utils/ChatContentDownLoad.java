/*
 * A single daemon worker takes messages off a blocking queue and streams each attachment over HTTP
 * into a ".part" file next to the target. On success it renames that file into place. The listener
 * captured when a download starts receives progress, completion or error. stopDownload sets a flag
 * and empties the queue, and a running transfer then aborts at its next read. isFileValidInServer
 * is a standalone HEAD check.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 聊天附件的下载：startDownload 启动下载线程，addDownload 排入消息，逐个从消息的附件地址下载到
 * IM 目录（附件路径已定时用它）。回调在下载线程上：onTransferred 为百分比，完成时消息的 attachment 为本地路径。
 * 一分钟没有新任务时线程结束。
 */
public class ChatContentDownLoad {

	public interface ContentDownloadListener {
		void onComplete(ChatContentModel model);

		void onTransferred(int num, ChatContentModel model);

		void onError(ChatContentModel model);
	}

	/**
	 * This value is in milliseconds and is used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final long IDLE_SECONDS = 60;

	private final LinkedBlockingQueue<ChatContentModel> queue = new LinkedBlockingQueue<ChatContentModel>();
	private final LoginInfo loginInfo;
	/**
	 * The field is volatile so the worker sees a listener that another thread set.
	 */
	private volatile ContentDownloadListener listener;
	private volatile boolean stopped;
	private Thread worker;

	public ChatContentDownLoad(Context context, LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void setDownloadListener(ContentDownloadListener listener) {
		this.listener = listener;
	}

	public synchronized void startDownload() {
		// A new worker is made only when none is alive. After an idle exit, the next call to
		// startDownload starts a fresh thread, and addDownload alone does not start one.
		if (worker != null && worker.isAlive()) {
			return;
		}
		// The flag is cleared so an instance that was stopped can run again.
		stopped = false;
		worker = new Thread("chat-download-" + loginInfo.getUserid()) {
			@Override
			public void run() {
				try {
					ChatContentModel m;
					// poll waits up to 60 s. A null result or a stop request ends the loop, and
					// the thread exits.
					while (!stopped && (m = queue.poll(IDLE_SECONDS, TimeUnit.SECONDS)) != null) {
						download(m);
					}
				} catch (InterruptedException e) {
					DBLog.HXlog("ChatContentDownLoad", "interrupted");
				}
			}
		};
		// Making the worker a daemon means it never keeps the process alive.
		worker.setDaemon(true);
		worker.start();
	}

	public void stopDownload() {
		stopped = true;
		queue.clear();
	}

	public void addDownload(ChatContentModel model) {
		queue.offer(model);
	}

	/** 本地保存路径：消息已有的附件路径，否则 IM 目录下的附件名 */
	private static File target(ChatContentModel m) {
		String path = m.getAttachment();
		if (path == null || path.length() == 0) {
			path = FileHelper.ecloud_root + m.getAttachmentName();
		}
		return new File(path);
	}

	private void download(ChatContentModel m) {
		// The listener is read once, so one download reports to the same listener even if it is
		// replaced partway through.
		ContentDownloadListener l = listener;
		File file = target(m);
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(m.getAttachmentUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// Content-Length wins when it is positive; otherwise the size stored on the message is
			// used.
			long total = conn.getContentLength() > 0 ? conn.getContentLength() : m.getAttachmentSize();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			// Reading stops when read returns a value of 0 or less, and stopped is checked after
			// each read.
			while ((n = in.read(buf)) > 0) {
				if (stopped) {
					throw new java.io.IOException("stopped");
				}
				out.write(buf, 0, n);
				done += n;
				// With total 16384 and 8192-byte reads, the percentages are 50 and then 100. When
				// total is 0 the percentage stays 0, so the listener hears 0 once.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent && l != null) {
					lastPercent = percent;
					l.onTransferred(percent, m);
				}
			}
			// The output is closed before the rename so all bytes are written. Setting it to null
			// keeps the finally block from closing it twice.
			out.close();
			out = null;
			// An existing file at the target is deleted before renameTo, because the rename can
			// fail when the target already exists.
			if (file.exists()) {
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new java.io.IOException("rename " + part);
			}
			m.setAttachment(file.getAbsolutePath());
			if (l != null) {
				l.onComplete(m);
			}
		} catch (Exception e) {
			DBLog.HXlog("ChatContentDownLoad", "download failed " + m.getAttachmentUrl() + ": " + e);
			part.delete();
			if (l != null) {
				l.onError(m);
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 文件是否还在服务器上（HEAD 请求答 200） */
	public static boolean isFileValidInServer(String url) {
		// A null or empty URL, a non-200 response or any exception all give false.
		if (url == null || url.length() == 0) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
