/*
 * Adds pinch zoom to an ImageView. Every touch is fed to a ScaleGestureDetector, and each scale
 * step is applied to a copy of the image matrix around the pinch focus. mScale tracks the total
 * zoom and is kept between 1 and 4. Near 1 the view goes back to FIT_CENTER and drops the matrix.
 * The touch is consumed while a pinch is in progress; otherwise the ImageView's normal handling,
 * including clicks, runs.
 */
package com.obvevex.jiadian.util.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可两指缩放的图片 (1 到 4 倍, 缩回 1 倍时恢复居中显示). 单击仍是普通点击.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private float mScale = 1f;
	private final ScaleGestureDetector mDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the total stays between 1 and MAX_SCALE. Example: at mScale
				// 3, a step of 1.5 is capped at 4/3, giving 4; at mScale 1.2, a step of 0.5 is
				// raised to 1/1.2, giving 1.
				float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
				mScale *= factor;
				// Snaps to 1 within a small margin so float drift cannot leave a nearly unzoomed
				// matrix in place.
				if (mScale <= 1.01f) {
					mScale = 1f;
					setScaleType(ScaleType.FIT_CENTER);
					return true;
				}
				// The copy is taken while the scale type may still be FIT_CENTER, so the first
				// step starts from the centred placement.
				Matrix m = new Matrix(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// The detector sees every event first; super handles an event only when no pinch is in
		// progress.
		return mDetector.isInProgress() || super.onTouchEvent(event);
	}
}
