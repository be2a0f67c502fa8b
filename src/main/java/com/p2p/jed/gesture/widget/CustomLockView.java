package com.p2p.jed.gesture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 gesture pad. Cells are numbered 0..8 row by row; a pattern is the cells touched in order.
 * Status 0 (set): every pattern of at least MIN_POINTS cells is passed to onComplete, a shorter
 * one calls onError. Status 1 (verify): the pattern is compared with the one given to setmIndexs;
 * a match calls onComplete, a mismatch takes one from the error times and then calls onError.
 */
public class CustomLockView extends View {

	public interface OnCompleteListener {
		void onComplete(int[] indexs);

		void onError();
	}

	public static final int MIN_POINTS = 4;

	private int[] mIndexs = new int[0];
	private int errorTimes;
	private int status;
	private boolean show = true;
	private OnCompleteListener listener;

	private final List<Integer> path = new ArrayList<Integer>();
	private float touchX, touchY;
	private boolean drawing;
	private boolean error;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLockView(Context context) {
		this(context, null);
	}

	public CustomLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(density);
		circlePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(3 * density);
	}

	/** The saved pattern a drawing is checked against (status 1). */
	public void setmIndexs(int[] indexs) {
		mIndexs = indexs;
	}

	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}

	public int getErrorTimes() {
		return errorTimes;
	}

	/** 0 = set a pattern, 1 = verify against the saved one. */
	public void setStatus(int status) {
		this.status = status;
	}

	/** Whether the finished pattern stays drawn until the next touch. */
	public void setShow(boolean show) {
		this.show = show;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	private float side() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
	}

	private float centerX(int index) {
		float side = side();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
		return left + side * (2 * (index % 3) + 1) / 6;
	}

	private float centerY(int index) {
		float side = side();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
		return top + side * (2 * (index / 3) + 1) / 6;
	}

	/** Adds the cell under (x, y) to the pattern when it is not in it yet. */
	private void hit(float x, float y) {
		float radius = side() / 6 * 0.8f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius && !path.contains(i)) {
				path.add(i);
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.clear();
			error = false;
			drawing = true;
			hit(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				hit(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				finishPattern();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			path.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void finishPattern() {
		if (path.isEmpty()) {
			return;
		}
		int[] drawn = new int[path.size()];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = path.get(i);
		}
		boolean ok;
		if (status == 1) {
			ok = Arrays.equals(drawn, mIndexs);
			if (!ok && errorTimes > 0) {
				errorTimes--;
			}
		} else {
			ok = drawn.length >= MIN_POINTS;
		}
		error = !ok;
		if (!show) {
			path.clear();
		}
		if (listener != null) {
			if (ok) {
				listener.onComplete(drawn);
			} else {
				listener.onError();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = side() / 6 * 0.6f;
		int color = error ? Color.RED : Color.rgb(0x0d, 0x7a, 0xff);
		pointPaint.setColor(color);
		linePaint.setColor(color);
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX(i), centerY(i), radius, circlePaint);
		}
		for (int i = 0; i < path.size(); i++) {
			int index = path.get(i);
			canvas.drawCircle(centerX(index), centerY(index), radius / 3, pointPaint);
			if (i > 0) {
				int prev = path.get(i - 1);
				canvas.drawLine(centerX(prev), centerY(prev), centerX(index), centerY(index), linePaint);
			}
		}
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
	}
}
