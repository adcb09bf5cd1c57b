/*
 * Draws a round progress view. It draws a base circle, then an arc or a filled pie running
 * clockwise from the top in proportion to progress/max, and in STROKE style a centred percent
 * text. setProgress clamps the value and asks for a redraw. onDraw reuses one Paint and one RectF.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvafen.lhyz.R;

/**
 * 圆形进度条：底圈 + 按进度画出的圆弧（STROKE）或扇形（FILL），中间可显示百分比
 */
public class RoundProgressBar extends View {

	/** 圆弧 */
	private static final int STROKE = 0;
	/** 扇形 */
	private static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	/** 底圈颜色 */
	private int roundColor;
	/** 进度颜色 */
	private int roundProgressColor;
	/** 圆环宽度 */
	private float roundWidth;
	/** 百分比文字颜色、大小 */
	private int textColor;
	private float textSize;
	/** 最大进度 */
	private int max;
	/** 是否显示百分比 */
	private boolean textIsDisplayable;
	/**
	 * STROKE or FILL; any other value is drawn like STROKE but shows no percentage.
	 */
	private int style;

	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	/**
	 * 设置进度（0到max），可在非主线程调用
	 */
	public synchronized void setProgress(int progress) {
		// postInvalidate queues the redraw on the UI thread, which is why this method can be
		// called from other threads.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Half the stroke is taken off so the ring stays inside the view: a 100 px wide view with
		// a 6 px stroke gets a radius of 47.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;
		if (radius <= 0) {
			return;
		}

		// 底圈
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(roundWidth);
		mPaint.setColor(roundColor);
		canvas.drawCircle(centerX, centerY, radius, mPaint);

		// 进度
		mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		mPaint.setColor(roundProgressColor);
		// For example, progress 25 of a max of 100 sweeps 90 degrees; a max of 0 draws nothing
		// instead of dividing by zero.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				canvas.drawArc(mOval, -90, sweep, true, mPaint);
			}
		} else {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}

		// 百分比
		if (textIsDisplayable && style == STROKE) {
			// The cast truncates, so 2 of 3 shows 66%.
			int percent = max > 0 ? (int) (100f * progress / max) : 0;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(textColor);
			mPaint.setTextSize(textSize);
			String text = percent + "%";
			float textWidth = mPaint.measureText(text);
			// ascent is negative and descent is positive, so subtracting half their sum centres
			// the glyphs vertically on centerY.
			canvas.drawText(text, centerX - textWidth / 2, centerY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}
}
