/*
 * Full-width, dialog-style activity that lets the user take a camera photo or pick album photos,
 * and returns the kept file names in a "photo_path" list. Intent extras set how many photos may be
 * picked, whether the album button is shown, and minimum size values for decoding. Camera shots
 * are written by TakePhoto into a cache directory; album picks come back from
 * PhotoSelectorActivity and are copied into that same directory. A file is kept only if
 * TakePhoto.getPhoto can decode it, and any result ends the activity with RESULT_OK and the list,
 * or RESULT_CANCELED when nothing was kept.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dordator.android.R;
import com.dordator.android.utility.FileOperate;
import com.dordator.android.utility.TakePhoto;
import com.dordator.android.utility.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoDialog extends BaseActivity {
	public final String TAG = "SelectPhotoDialog";
	private final int PHOTO = 1;// 从相机获取
	private final int ALBUM = 2;// 从相册获取
	private Button pickPhotoButton;
	private Button takePhotoButton;
	TakePhoto function;
	/**
	 * Lower bounds: the intent's picSize and picWH only raise them, so picSize 50 leaves size at
	 * 100 while 200 makes it 200.
	 */
	private int size = 100, wh = 800;// 图片大小与宽高的默认值
	private int photoNum = 0;// 选择照片数量
	private int picType = ALBUM;// 选择照片类型
	/**
	 * Holds file names inside the cache directory, not full paths, for both the camera and album
	 * cases.
	 */
	ArrayList<String> pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_photo);
		overridePendingTransition(R.anim.select_photo_in,
				R.anim.select_photo_out);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);
		// initData must run first because initView reads picType.
		initData();
		initView();
		// 相机或相册还开着时本页被重建：接着用原来的 TakePhoto 文件名
		if (savedInstanceState != null && savedInstanceState.containsKey("photoName")) {
			function = new TakePhoto(PHOTO);
			function.setName("/sdcard/huaxiaOaCache/picture/", savedInstanceState.getString("photoName"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (function != null) {
			outState.putString("photoName", function.getName());
		}
	}

	private void initView() {
		pickPhotoButton = (Button) findViewById(R.id.pickPhoto);
		takePhotoButton = (Button) findViewById(R.id.takePhoto);
		if (picType == PHOTO) {
			pickPhotoButton.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.VISIBLE);
		} else {
			pickPhotoButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		Intent intent = getIntent();
		photoNum = intent.getIntExtra("photoNum", 1);
		picType = intent.getIntExtra("picType", ALBUM);

		int picsize = intent.getIntExtra("picSize", 0);
		if (picsize > size) {
			size = picsize;
		}
		int picWh = intent.getIntExtra("picWH", 0);
		if (picWh > wh) {
			wh = picWh;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child view consumes, such as taps outside the buttons, close the dialog.
		this.finish();
		overridePendingTransition(R.anim.select_photo_out,
				R.anim.select_photo_in);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.select_photo_out,
					R.anim.select_photo_in);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onClick(int vId) {
		super.onClick(vId);
		switch (vId) {
		case R.id.cancel:
			this.finish();
			overridePendingTransition(R.anim.select_photo_out,
					R.anim.select_photo_in);
			break;
		case R.id.pickPhoto: {
			// photoNum is passed on to the selector, and function is still created so addPath can
			// decode the copied files.
			CommonUtils.launchActivityForResult(this,
					PhotoSelectorActivity.class, ALBUM, photoNum);
			function = new TakePhoto(ALBUM);
		}
			break;
		case R.id.takePhoto: {
			function = new TakePhoto(PHOTO);
			// The capture intent targets a file in the cache directory named by TakePhoto, which
			// getFileName later reports.
			Intent takePhoto = function.setIntent(this,
					"/sdcard/huaxiaOaCache/picture/", 0);
			startActivityForResult(takePhoto, PHOTO);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;

		switch (requestCode) {
		case PHOTO: {
			// Success is judged by the file existing, not by resultCode, so a cancelled capture
			// adds nothing.
			if (new File(function.getFileName()).exists()) {
				path = function.getName();
				addPath(path);
			}
		}
			break;
		case ALBUM: {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (photos == null || photos.isEmpty()) {
					return;
				}
				for (PhotoModel photo : photos) {
					String imagePath = photo.getOriginalPath();
					// Each album photo is copied into the cache directory under a name built from
					// the current time in milliseconds and the number of photos kept so far.
					path = Long.toString(System.currentTimeMillis()) + "_" + pathList.size() + ".jpg";
					String name = "/sdcard/huaxiaOaCache/picture/" + path;
					FileOperate.copyfile(imagePath, name, false);
					if (new File(name).exists()) {
						addPath(path);
					}
				}
			}
		}
			break;
		default:
			break;
		}

		// Reached for every request code, so the activity always finishes after a result.
		if (pathList.size() > 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("photo_path", pathList);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();

	}

	/**
	 * A null path is ignored; a file that fails to decode at size and wh shows an error dialog and
	 * is not kept.
	 */
	private void addPath(String path) {
		Log.i(TAG, "path-->" + path);
		if (path != null) {
			Bitmap bm = function.getPhoto(path, size, wh);
			if (bm != null) {
				pathList.add(path);
			} else {
				showConfirmDialog(null,getString(R.string.text_add_error));
			}
		}

	}
}
