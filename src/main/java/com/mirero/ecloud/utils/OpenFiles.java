package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.video.VideoPlayerActivity;

import java.io.File;

/**
 * 用其它应用打开本地文件的 Intent（按类型给 MIME）。文件通过本应用的 FileProvider（&lt;包名&gt;.fileprovider）
 * 交出并授予读权限；Intent 带 NEW_TASK，可从应用 Context 启动。
 */
public final class OpenFiles {

	private OpenFiles() {
	}

	private static Intent viewIntent(Context context, File file, String mime) {
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, mime);
		return intent;
	}

	/** 网页文件交给浏览器的 HTML 文件提供者 */
	public static Intent getHtmlFileIntent(File file) {
		Uri uri = Uri.parse(file.toString()).buildUpon().encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(file.toString()).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "text/html");
		return intent;
	}

	public static Intent getApkFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(Context context, File file) {
		Intent intent = viewIntent(context, file, "audio/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(Context context, File file) {
		Intent intent = viewIntent(context, file, "video/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getTextFileIntent(Context context, File file) {
		return viewIntent(context, file, "text/plain");
	}

	public static Intent getPdfFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/pdf");
	}

	public static Intent getWordFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/msword");
	}

	public static Intent getExcelFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.ms-powerpoint");
	}

	private static boolean endsWith(Context context, String path, int arrayId) {
		for (String end : context.getResources().getStringArray(arrayId)) {
			if (path.endsWith(end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 聊天中点开一个本地文件：图片用 ImageViewActivity、视频用 VideoPlayerActivity，其它按扩展名交给别的应用；
	 * 打不开时提示。
	 */
	public static void open(Context context, File file) {
		String path = file.getPath();
		Intent intent;
		if (endsWith(context, path, R.array.fileEndingImage)) {
			intent = new Intent(context, ImageViewActivity.class);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, path);
		} else if (endsWith(context, path, R.array.fileEndingVideo)) {
			intent = new Intent(context, VideoPlayerActivity.class);
			intent.putExtra("videosrcpath", path);
		} else if (endsWith(context, path, R.array.fileEndingWebText)) {
			intent = getHtmlFileIntent(file);
		} else if (endsWith(context, path, R.array.fileEndingPackage)) {
			intent = getApkFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingAudio)) {
			intent = getAudioFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingText)) {
			intent = getTextFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingPdf)) {
			intent = getPdfFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingWord)) {
			intent = getWordFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingExcel)) {
			intent = getExcelFileIntent(context, file);
		} else if (endsWith(context, path, R.array.fileEndingPPT)) {
			intent = getPPTFileIntent(context, file);
		} else {
			android.widget.Toast.makeText(context, R.string.file_cannot_open, android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			android.widget.Toast.makeText(context, R.string.file_cannot_open, android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
