/*
 * Scans QR codes by decoding camera preview frames with zxing, one requested frame at a time, and
 * stops at the first decoded text. The camera exists only between surfaceCreated and
 * surfaceDestroyed. The decoded flag stops further handling once a result is found. When started
 * for a result the text is returned; otherwise links open in HtmlViewActivity and any other text
 * is shown in a dialog.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordator.android.R;
import com.dordator.android.utility.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机预览帧交给 zxing 解二维码，其中的链接在内置网页中打开，其他内容提示给用户；
 * 为结果打开时（网页的 hxoasweep）把扫出的文字交回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public final String TAG = "CaptureActivity";
	/** 由网页（hxoasweep）打开时，扫出的文字放在结果的这个参数里 */
	public static final String KEY_RESULT = "result";
	private Camera camera;
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setHeadTitle(getString(R.string.me_scan_title));
		setHeadBackBtn();
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure here, such as no camera or one already in use, shows me_scan_no_camera
			// through showConfirmFinishDialog.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame, so frames never pile up behind a slow
			// decode; onPreviewFrame asks again after each miss.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.log(TAG, e);
			showConfirmFinishDialog(getString(R.string.me_scan_no_camera));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每次取一帧，没解出来再要下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The camera != null check stops asking for frames once the surface is destroyed.
		if (!decode(data, size.width, size.height) && camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解一帧 YUV 预览（前 width*height 字节是亮度）；解出二维码就处理并返回 true
	 */
	public boolean decode(byte[] yuv, int width, int height) {
		if (decoded) {
			return true;
		}
		try {
			// Only the luminance plane is read, covering the full frame from offset 0 without
			// mirroring. For a 640x480 frame that is the first 307200 bytes.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)))).getText();
			decoded = true;
			handleResult(text);
			return true;
		} catch (ReaderException e) {
			return false;
		}
	}

	private void handleResult(String text) {
		Log.log(TAG, "扫码结果：" + text);
		// The lowercased copy is used only for the scheme check; the original text is what gets
		// passed on.
		String lower = text.toLowerCase();
		// A calling activity is present only when the page was started for a result, and that case
		// takes priority over opening links.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, text));
			finish();
		} else if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, HtmlViewActivity.class);
			intent.putExtra("gotoURL", text);
			intent.putExtra("moduleName", getString(R.string.me_scan_title));
			startActivity(intent);
			finish();
		} else {
			showConfirmFinishDialog(text);
		}
	}
}
