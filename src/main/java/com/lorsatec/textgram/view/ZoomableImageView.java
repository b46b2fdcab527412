package com.lorsatec.textgram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred in the view, zoomed in or out one step per click between the
 * fitted size and MAX_ZOOM times it, and dragged about with a finger while zoomed in.
 */
public class ZoomableImageView extends ImageView {
	private static final float ZOOM_STEP = 1.25f;
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;

	/** Told when a click reaches the largest zoom, the fitted size, or a zoom between them. */
	public interface ZoomHandlerListener {
		public void zoomInMax();

		public void zoomOutMin();

		public void zoomNormal();
	}

	private Bitmap mBitmap;
	private float mZoom = MIN_ZOOM;
	/** Centre of the shown part, in bitmap pixels. */
	private float mCenterX;
	private float mCenterY;
	private float mLastX;
	private float mLastY;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mZoom = MIN_ZOOM;
		if (bitmap != null) {
			mCenterX = bitmap.getWidth() / 2f;
			mCenterY = bitmap.getHeight() / 2f;
		}
		setImageBitmap(bitmap);
		updateMatrix();
	}

	/**
	 * @param zoomType 0 zooms in one step, 1 zooms out one step.
	 */
	public void handleZoomInClick(ZoomHandlerListener listener, int zoomType) {
		if (zoomType == 0) {
			mZoom = Math.min(MAX_ZOOM, mZoom * ZOOM_STEP);
		} else if (zoomType == 1) {
			mZoom = Math.max(MIN_ZOOM, mZoom / ZOOM_STEP);
		}
		updateMatrix();
		if (listener != null) {
			if (mZoom >= MAX_ZOOM) {
				listener.zoomInMax();
			} else if (mZoom <= MIN_ZOOM) {
				listener.zoomOutMin();
			} else {
				listener.zoomNormal();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float scale = fitScale() * mZoom;
			mCenterX -= (event.getX() - mLastX) / scale;
			mCenterY -= (event.getY() - mLastY) / scale;
			mLastX = event.getX();
			mLastY = event.getY();
			updateMatrix();
			return true;
		default:
			return true;
		}
	}

	private float fitScale() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
	}

	/**
	 * Scales the bitmap and keeps the shown part inside it: a side smaller than the view is
	 * centred, a larger one cannot be dragged past its edges.
	 */
	private void updateMatrix() {
		if (mBitmap == null) {
			return;
		}
		float scale = fitScale() * mZoom;
		float halfW = getWidth() / 2f / scale;
		float halfH = getHeight() / 2f / scale;
		mCenterX = clamp(mCenterX, halfW, mBitmap.getWidth() - halfW);
		mCenterY = clamp(mCenterY, halfH, mBitmap.getHeight() - halfH);
		Matrix matrix = new Matrix();
		matrix.postTranslate(-mCenterX, -mCenterY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	private static float clamp(float value, float min, float max) {
		if (min > max) {
			return (min + max) / 2f;
		}
		return Math.max(min, Math.min(max, value));
	}
}
