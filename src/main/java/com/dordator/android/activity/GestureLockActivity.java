/*
 * Runs the gesture-lock flows named by gesturelock_sort: setting, turning off, changing, or
 * checking before a locked module opens. PatternView turns a swipe across the 3x3 grid into a
 * string of digits and calls onPattern when the finger lifts. onPattern checks the stored pattern
 * first, unless a new lock is being set, and then asks for the new pattern twice. save sends the
 * pattern, or an empty one to turn the lock off, through GestureLockLogic. It updates preferences
 * from the reply before returning sort as the result code.
 */
package com.dordator.android.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.Logic.GestureLockLogic;
import com.dordator.android.R;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.google.gson.Gson;

/**
 * 手势密码：gesturelock_sort 101 设置，102 关闭，103 修改，104 打开上锁模块前验证。
 * 密码是依次划过的点（1-9，从左上起按行编号），保存在服务器（GESTURELOCK_SAVE）和首选项 gesturelock。
 * 结果：101/102/103 为设置/关闭/修改成功，104 验证通过为 RESULT_OK。
 */
public class GestureLockActivity extends BaseActivity {

	/**
	 * Compared with the pattern's length, which is one character per point. So "123" is rejected
	 * and "1235" is accepted.
	 */
	private static final int MIN_POINTS = 4;
	private int sort;
	/** 102/103/104 先验证原密码 */
	private boolean verified;
	/** 新密码第一次绘制的结果，等待确认 */
	private String first;
	private TextView tv_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		setHeadTitle(getString(R.string.gesture_title_set));
		setHeadBackBtn();
		tv_hint = (TextView) findViewById(R.id.gesture_hint);
		// A missing extra means verification mode 104.
		sort = getIntent().getIntExtra("gesturelock_sort", 104);
		// 验证通过后是否记下解锁时间（FragmentFirst 读取）
		saveData("gesturelock_iscb", getIntent().getBooleanExtra("gesturelock_iscb", true));
		// Only setting a new lock skips checking the old pattern.
		verified = sort == 101;
		hint(verified ? R.string.gesture_draw_new : R.string.gesture_draw, false);
	}

	private void hint(int resId, boolean error) {
		tv_hint.setText(resId);
		tv_hint.setTextColor(error ? Color.RED : Color.DKGRAY);
	}

	/** 绘制完成一次 */
	void onPattern(String pattern) {
		if (!verified) {
			// With nothing stored, the default "-1" can never match, because drawn patterns
			// contain only the digits 1 to 9.
			if (!pattern.equals(getSaveStringData("gesturelock", "-1"))) {
				hint(R.string.gesture_wrong, true);
				return;
			}
			verified = true;
			if (sort == 104) {
				setResult(RESULT_OK);
				finish();
			} else if (sort == 102) {
				// Turning the lock off saves an empty pattern right after verification, with no
				// second drawing.
				save("");
			} else {
				hint(R.string.gesture_draw_new, false);
			}
			return;
		}
		if (first == null) {
			if (pattern.length() < MIN_POINTS) {
				hint(R.string.gesture_too_short, true);
			} else {
				first = pattern;
				hint(R.string.gesture_draw_again, false);
			}
		} else if (!first.equals(pattern)) {
			// A mismatch discards the first drawing, so the new pattern starts over.
			first = null;
			hint(R.string.gesture_not_same, true);
		} else {
			save(pattern);
		}
	}

	/** 保存到服务器，成功后记入首选项；空密码为关闭 */
	private void save(final String key) {
		showWaitDialog("");
		new GestureLockLogic() {
			@Override
			public void updateUIBySucess(String response) {
				dismissDialog();
				GestureResult result = new Gson().fromJson(response, GestureResult.class);
				// A null gesture in the reply means the lock is off, so both the pattern and the
				// locked-module list are removed. Otherwise the pattern drawn here is stored along
				// with the module list from the reply.
				if (result.gesture == null) {
					getSP().edit().remove("gesturelock").remove("module_list_lock").commit();
				} else {
					saveData("gesturelock", key);
					saveData("module_list_lock", new Gson().toJson(result.gesture));
				}
				// The result code is sort itself: 101, 102 or 103.
				setResult(sort);
				finish();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				first = null;
				// After a failed save, 101 and 103 go back to drawing the new pattern, while 102
				// must verify the old one again.
				verified = sort == 101 || sort == 103;
				hint(sort == 102 ? R.string.gesture_draw : R.string.gesture_draw_new, false);
				dealErrorMsg(getString(R.string.toast_save_failed), result, false);
			}
		}.saveGesture(key);
	}

	static class GestureResult {
		GestureLockEntity gesture;
	}

	/** 九宫格：手指依次划过的点连成密码，抬手时交给 onPattern */
	public static class PatternView extends View {
		private final StringBuilder pattern = new StringBuilder();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX, lastY;

		public PatternView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStrokeWidth(6);
		}

		private float cx(int i) {
			// Columns sit at 1/6, 3/6 and 5/6 of the width. For example, index 4 (point 5) gives
			// 4%3*2+1 = 3, the centre; cy does the same for rows.
			return getWidth() * (i % 3 * 2 + 1) / 6f;
		}

		private float cy(int i) {
			return getHeight() * (i / 3 * 2 + 1) / 6f;
		}

		private void hit(float x, float y) {
			// A point counts as hit within a tenth of the shorter side from its centre. Each point
			// is added once, in the order it is first reached.
			float r = Math.min(getWidth(), getHeight()) / 10f;
			for (int i = 0; i < 9; i++) {
				char c = (char) ('1' + i);
				if (pattern.indexOf(String.valueOf(c)) < 0 && Math.hypot(x - cx(i), y - cy(i)) < r) {
					pattern.append(c);
				}
			}
			lastX = x;
			lastY = y;
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				pattern.setLength(0);
			}
			// Historical samples are checked too, so a fast swipe does not skip points lying
			// between touch events.
			for (int h = 0; h < e.getHistorySize(); h++) {
				hit(e.getHistoricalX(h), e.getHistoricalY(h));
			}
			hit(e.getX(), e.getY());
			// The pattern is cleared before onPattern runs, so the grid is empty after lifting.
			// The cast below requires the view to sit inside a GestureLockActivity.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				String p = pattern.toString();
				pattern.setLength(0);
				if (p.length() > 0) {
					((GestureLockActivity) getContext()).onPattern(p);
				}
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = Math.min(getWidth(), getHeight()) / 10f;
			for (int i = 0; i < 9; i++) {
				boolean on = pattern.indexOf(String.valueOf((char) ('1' + i))) >= 0;
				paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setColor(on ? 0xFF1E6FD9 : Color.GRAY);
				canvas.drawCircle(cx(i), cy(i), on ? r / 2 : r, paint);
			}
			paint.setColor(0xFF1E6FD9);
			for (int k = 0; k < pattern.length(); k++) {
				int a = pattern.charAt(k) - '1';
				// The last segment runs from the final point to the finger's latest position.
				float toX = k + 1 < pattern.length() ? cx(pattern.charAt(k + 1) - '1') : lastX;
				float toY = k + 1 < pattern.length() ? cy(pattern.charAt(k + 1) - '1') : lastY;
				canvas.drawLine(cx(a), cy(a), toX, toY, paint);
			}
		}
	}
}
