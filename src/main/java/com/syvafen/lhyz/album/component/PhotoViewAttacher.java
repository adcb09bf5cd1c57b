/*
 * Makes an ImageView zoomable by driving its image matrix. Each change to mSuppMatrix is followed
 * by checkAndDisplayMatrix. That method clamps or recentres the shown rect, records in mScrollEdge
 * which horizontal edges are touching, and gives the view the base fit followed by the user
 * matrix. onTouch feeds each event to a scale detector for pinches and to a gesture detector for
 * drags, taps and double taps. Drags read mScrollEdge to decide when the parent may take over.
 */
package com.syvafen.lhyz.album.component;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上缩放手势：图片先居中适配（baseMatrix），用户的缩放和拖动记在suppMatrix里，
 * 两者相乘即显示用的矩阵。双指缩放、双击在1倍/1.75倍/3倍之间切换、放大后拖动；
 * 图片拖到左右边缘时把触摸交还给外层ViewPager翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	/** 双击缩放动画时长 */
	private static final long ZOOM_DURATION = 200;

	/** 图片左右边缘的位置：都在视图内、左边贴边、右边贴边、都不贴边 */
	private static final int EDGE_BOTH = 0;
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_RIGHT = 2;
	private static final int EDGE_NONE = 3;

	private ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private int mScrollEdge = EDGE_BOTH;
	private int mLastWidth, mLastHeight;

	private OnPhotoTapListener mPhotoTapListener;

	/**
	 * 单击图片的回调，x、y为点击处在图片上的相对位置（0到1）
	 */
	public static interface OnPhotoTapListener {

		public void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// With MATRIX scale type the view draws with the matrix set in checkAndDisplayMatrix
		// instead of fitting the image itself.
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// The layout listener is registered again on attach because the observer may change when
		// the view joins a window; removing it first avoids a duplicate.
		imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				ViewTreeObserver observer = v.getViewTreeObserver();
				observer.removeGlobalOnLayoutListener(PhotoViewAttacher.this);
				observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
			}
		});

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// 超过最大倍数时只允许缩小
						if (scale < MAX_SCALE || factor < 1f) {
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scrolls are ignored during a pinch, so a two-finger zoom does not also pan.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// 图片已到边缘还往外拖，交给ViewPager翻页
				if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && distanceX < 0)
						|| (mScrollEdge == EDGE_RIGHT && distanceX > 0)) {
					// distanceX is the old position minus the new one, so a negative value means
					// the finger moved right; with the left edge showing, that drag releases the
					// touch to the pager. EDGE_BOTH always releases.
					ViewParent parent = mImageView.getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					// Taps outside the image, such as on the empty bars, are ignored; a tap at
					// x=150 on a rect from 100 to 300 reports 0.25.
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target;
				// Any scale below 1.75 goes to 1.75, any scale from 1.75 up to below 3 goes to 3,
				// and 3 or more goes back to 1; for example, 2.0 zooms to 3.
				if (scale < MID_SCALE) {
					target = MID_SCALE;
				} else if (scale < MAX_SCALE) {
					target = MAX_SCALE;
				} else {
					target = MIN_SCALE;
				}
				zoomTo(target, e.getX(), e.getY());
				return true;
			}
		});
		// Before layout the view size is 0, so the base matrix stays identity until onGlobalLayout
		// sees a real size.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * 图片变了：重新居中适配并清掉用户缩放
	 */
	public void update() {
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	public void onGlobalLayout() {
		// 视图大小变化后重新适配
		if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight) {
			mLastWidth = mImageView.getWidth();
			mLastHeight = mImageView.getHeight();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 先不让ViewPager拦截，拖到边缘时再放开
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 缩得比原图小时弹回
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
				}
			}
			break;
		default:
			break;
		}
		// onTouch returns true whenever there is a drawable, so this view keeps getting the rest
		// of the gesture.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * 当前缩放倍数（相对居中适配时）
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Every scaling here applies the same factor to both axes, so the x scale is the zoom
		// level.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 以(focusX, focusY)为中心动画缩放到scale倍
	 */
	private void zoomTo(final float scale, final float focusX, final float focusY) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		Runnable zoom = new Runnable() {
			@Override
			public void run() {
				// t goes from 0 to 1 over ZOOM_DURATION and is capped, so the last frame lands
				// exactly on the target. Going from 1 to 1.75, at t=0.5 the goal is 1.375, so a
				// current scale of 1.2 gets a factor of about 1.146.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
				float target = startScale + (scale - startScale) * t;
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, focusX, focusY);
				checkAndDisplayMatrix();
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		};
		postOnAnimation(zoom);
	}

	private void postOnAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(mImageView, runnable);
		} else {
			mImageView.postDelayed(runnable, 16);
		}
	}

	/**
	 * 居中适配：整张图片按比例缩放到视图内并居中
	 */
	private void updateBaseMatrix() {
		Drawable drawable = mImageView.getDrawable();
		mBaseMatrix.reset();
		float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Views of zero size, and drawables with no intrinsic size, keep an identity base. CENTER
		// keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view gets scale 0.5 and moves
		// down by 250.
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// The user matrix is applied after the base fit, so zoom and pan work in view coordinates.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * 图片当前显示的区域
	 */
	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 限制拖动范围（比视图小的一边居中，大的一边不留空白），再应用到ImageView
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// 还没布局时不限制，布局后onGlobalLayout会重新适配
		if (rect != null && viewWidth > 0 && viewHeight > 0) {
			float deltaX = 0;
			float deltaY = 0;
			// Height no greater than the view: the image is centred. Otherwise it moves only to
			// close a gap at the top or bottom. With view height 800 and an image 500 high at top
			// 100, deltaY = 150 - 100 = 50.
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			// The same rules apply horizontally, and they set mScrollEdge: EDGE_BOTH when the
			// image fits, EDGE_LEFT or EDGE_RIGHT when that edge touches the view, and EDGE_NONE
			// otherwise.
			if (rect.width() <= viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
				mScrollEdge = EDGE_BOTH;
			} else if (rect.left >= 0) {
				deltaX = -rect.left;
				mScrollEdge = EDGE_LEFT;
			} else if (rect.right <= viewWidth) {
				deltaX = viewWidth - rect.right;
				mScrollEdge = EDGE_RIGHT;
			} else {
				mScrollEdge = EDGE_NONE;
			}
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
