/*
 * Shows one local image full screen. onCreate reads the source type and path from the intent, and
 * decode samples the file down to roughly screen size. A failure at any step shows a toast and
 * finishes the screen before any view is filled. The title is the file's name, and tapping the
 * image closes the screen.
 */
package com.mirero.ecloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * 看图：IMAGE_SOURCE_TYPE 为 IMAGE_SOURCE_FILE 时 IMAGE_SOURCE_SOURCE 是本地图片路径，按屏幕大小缩小后显示；
 * 标题为文件名，点图片关闭。读不出图片时提示并关闭。
 */
public class ImageViewActivity extends BaseActivity {

	public static final String TAG = "ImageViewActivity";

	public static final String IMAGE_SOURCE_TYPE = "image_source_type";
	public static final String IMAGE_SOURCE_SOURCE = "image_source_source";
	public static final String IMAGE_SOURCE_ID = "image_source_id";

	/** 来源：本地文件 */
	public static final int IMAGE_SOURCE_FILE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_image_view);
		initHeader();
		hiddenFunctionButton();

		// A missing type extra counts as a file source; any other type yields no bitmap and so
		// closes the screen.
		int type = getIntent().getIntExtra(IMAGE_SOURCE_TYPE, IMAGE_SOURCE_FILE);
		String source = getIntent().getStringExtra(IMAGE_SOURCE_SOURCE);
		Bitmap bitmap = type == IMAGE_SOURCE_FILE && source != null ? decode(source) : null;
		if (bitmap == null) {
			displayToastShort(getString(R.string.file_cannot_open));
			finish();
			return;
		}
		setTopTitle(new File(source).getName());
		ImageView image = (ImageView) findViewById(R.id.iv_image);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 按屏幕尺寸取样读入，避免大图占满内存 */
	private Bitmap decode(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// Non-positive bounds mean the file is missing or is not a readable image.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sample = 1;
		// Doubles the sample while halving once more would still reach the screen size in either
		// dimension. Example: a 4000x3000 image on a 1080x1920 screen. 4000/2 = 2000 is at least
		// 1080, so sample becomes 2. Then 4000/4 = 1000 and 3000/4 = 750 are both below the screen
		// size, so the image decodes at 2000x1500.
		while (bounds.outWidth / (sample * 2) >= dm.widthPixels || bounds.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
