// Stand-in for the dodowaterfall DragImageView: an ImageView that one finger drags and two fingers
// zoom (1x to 4x), keeping part of the picture on the screen size it is given. A tap without
// dragging still clicks.
package com.dodowaterfall.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class DragImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;

	private Matrix matrix = new Matrix();
	private Matrix startMatrix = new Matrix();
	private float zoom = 1f;
	private float startZoom = 1f;
	private float downX, downY;
	private float startDistance;
	private boolean dragged;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getScaleType() != ScaleType.MATRIX) {
				// From now on the picture moves from where the layout's scale type put it.
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
			}
			startMatrix.set(matrix);
			startZoom = zoom;
			downX = event.getX();
			downY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startMatrix.set(matrix);
			startZoom = zoom;
			startDistance = distance(event);
			dragged = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on dragging with the finger that stays.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			startMatrix.set(matrix);
			startZoom = zoom;
			downX = event.getX(stay);
			downY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			Matrix next = new Matrix(startMatrix);
			float nextZoom = startZoom;
			if (event.getPointerCount() >= 2 && startDistance > 0) {
				float factor = distance(event) / startDistance;
				nextZoom = Math.max(1f, Math.min(MAX_ZOOM, startZoom * factor));
				float cx = (event.getX(0) + event.getX(1)) / 2;
				float cy = (event.getY(0) + event.getY(1)) / 2;
				next.postScale(nextZoom / startZoom, nextZoom / startZoom, cx, cy);
			} else {
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!dragged && Math.abs(dx) < slop && Math.abs(dy) < slop) {
					break;
				}
				dragged = true;
				next.postTranslate(dx, dy);
			}
			if (onScreen(next, drawable)) {
				matrix.set(next);
				zoom = nextZoom;
				setImageMatrix(matrix);
			}
			break;
		}
		if (dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
			// A drag or zoom is not a click.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (dragged) {
			cancelLongPress();
		}
		return super.onTouchEvent(event);
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Whether some of the picture stays within the screen size set (any place when none is set). */
	private boolean onScreen(Matrix m, Drawable drawable) {
		if (screen_W <= 0 || screen_H <= 0) {
			return true;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		m.mapRect(rect);
		return rect.right > 0 && rect.bottom > 0 && rect.left < screen_W && rect.top < screen_H;
	}
}
