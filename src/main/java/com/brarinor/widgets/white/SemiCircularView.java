/*
 * Draws a 270° arc gauge centred in the view. A wide pink band and a background stroke form the
 * track, a progress stroke of the same sweep grows from its lower-left end, a scaled bitmap marks
 * where progress ends, and two filled circles form an inner dial. Styled attributes feed the
 * setters in the constructor, and those setters build the Paint objects. onMeasure then fixes the
 * radius, the arc bounds around the origin and the translation that onDraw applies first, so
 * drawing relies on a prior measure pass.
 */
package com.brarinor.widgets.white;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.brarinor.baoql.R;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class SemiCircularView extends View {
	/**
	 * Used only to shrink the clip circle in onDraw to this many pixels inside the arc radius.
	 */
	private static final float SCALE_LINE_LENGTH = 50f;
	/** 半圆弧半径 */
	private float mRadius;

	/** 刻度圆盘起始半径 */
	private float mScaleStartR;

	/**
	 * Set in onMeasure around the origin rather than the view corner, because onDraw translates
	 * the canvas to the circle centre before drawing.
	 */
	private final RectF mCircleBounds = new RectF();
	/**
	 * Inner dial bounds have radius mRadius/1.3; the roll bounds add the stroke width, so the roll
	 * disc shows as a ring of that width around the inner disc.
	 */
	private final RectF mInnerCircleBounds = new RectF();
	private final RectF mRollCircleBounds = new RectF();

	/** 圆弧画笔 */
	private Paint mBackgroundColorPaint = null;
	/** 扫描颜色画笔 */
	private Paint mProgressColorPaint;
	/** 背景层颜色画笔 */
	private Paint mLayerPaint = null;
	/** 刻度画笔 （线）*/
	private Paint mScalePaintLine = null;
	/** 刻度画笔 （圆点） */
	private Paint mScalePaintPoint = null;
	/** 刻度画笔 （文字） */
	private Paint mScalePaintText = null;

	private int mCircleStrokeWidth = 10;
	private int mProgressColor;
	private int mProgressBackgroundColor;

	private int mGravity = Gravity.CENTER;

	/** X轴偏移距离 */
	private int mHorizontalInset = 0;
	/** Y轴偏移距离 */
	private int mVerticalInset = 0;

	/** X轴原点 */
	private float mTranslationOffsetX;
	/** Y轴原点 */
	private float mTranslationOffsetY;

	/**
	 * Fraction of the 270° sweep; setProgress keeps it at most 1.
	 */
	private float mProgress = 0;
	private boolean mIsThumbEnabled = true;

	/** 滚动球画笔 */
	private Paint mThumbColorPaint = null;
	/** 滚动球半径 */
	private int mThumbRadius = 20;
	/** 滚动球x轴位置 */
	private float mThumbPosX;
	/** 滚动球Y轴位置 */
	private float mThumbPosY;
	/**
	 * Reused by each onDraw for the clip and reset before use, so no path is allocated per frame.
	 */
	private Path mPath = new Path();
	
	/**
	 * Decoded once in the constructor, enlarged by toSmallImg and drawn centred on the thumb
	 * position.
	 */
	private Bitmap ballBitmap;

	public SemiCircularView(Context context) {
		this(context, null);
	}

	public SemiCircularView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.semi_circularStyle);
	}

	/**
	 * 初始化SemiCircularView中的属性
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyle 默认样式
	 */
	public SemiCircularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Theme values from defStyle fill in whatever attrs leaves unset; the array is recycled in
		// finally even if a setter throws.
		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SemiCircularView, defStyle, 0);
		if (attributes != null) {
			try {
				setProgressColor(attributes.getColor(R.styleable.SemiCircularView_semi_progress_color, 0xff00ffff));
				setProgressBackgroundColor(attributes.getColor(R.styleable.SemiCircularView_semi_progress_background_color, 0xff00ff00));
				setProgress(attributes.getFloat(R.styleable.SemiCircularView_semi_progress, 0f));
				setWheelSize((int) attributes.getDimension(R.styleable.SemiCircularView_semi_stroke_width, 10f));
				setThumbEnabled(attributes.getBoolean(R.styleable.SemiCircularView_semi_thumb_visible, true));
				mGravity = attributes.getInt(R.styleable.SemiCircularView_android_gravity, Gravity.CENTER);
			} finally {
				attributes.recycle();
			}
		}
		// Follows the stroke width at construction only; with the default width 10 the thumb
		// radius is 20, which onMeasure uses for the margin.
		mThumbRadius = mCircleStrokeWidth *2;
		// Called again so every paint onDraw needs exists even when no attributes were read.
		updateBackgroundColor();
		updateProgressColor();
		// The stream is closed after decoding; a failure to close is only printed.
		InputStream ballStream = getResources().openRawResource(R.drawable.ic_detection_track);
		ballBitmap = BitmapFactory.decodeStream(ballStream);
		try {
			ballStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ballBitmap = toSmallImg(ballBitmap);
	}
	
	
	/**
	 * Returns a new bitmap scaled by 1.2 on both axes with filtering, so 50×50 becomes 60×60; the
	 * input bitmap is not changed.
	 */
	private Bitmap toSmallImg(Bitmap bitmap){
		Matrix matrix=new Matrix();
		matrix.postScale(1.2f, 1.2f); //长和宽放大缩小的比例
		Bitmap resizeBmp=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),
		bitmap.getHeight(),matrix,true);
		return resizeBmp;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		// From here every bounds rectangle and the thumb point are relative to the circle centre
		// computed in onMeasure.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
		
		// 绘制外层大圆弧 （背景层）
		canvas.drawArc(mCircleBounds, 135f, 270f, false, mLayerPaint);

		// 绘制外层大圆弧 （背景层）
		canvas.drawArc(mCircleBounds, 135f, 270f, false, mBackgroundColorPaint);
		
		// The save/restore pair confines the clip below to the one drawArc, leaving the progress
		// arc and dial unclipped.
		canvas.save();
		// 画图前先清空path
		mPath.reset();
		// 设置裁切区域
		canvas.clipPath(mPath);
		// The clip, the empty path intersected with a circle SCALE_LINE_LENGTH pixels inside the
		// arc radius, holds none of the background stroke. INTERSECT is accepted by every target
		// SDK; REPLACE throws from API 28.
		mPath.addCircle(0, 0, mRadius - SCALE_LINE_LENGTH, Path.Direction.CW);
		canvas.clipPath(mPath, Region.Op.INTERSECT);
		canvas.drawArc(mCircleBounds, 135f, 270f, false, mBackgroundColorPaint);
		canvas.restore();

		/** 绘制进度区域 */
		if (isThumbEnabled()) {
			// Android angles run clockwise from the positive x axis, so 135° is lower left and the
			// 270° track passes over the top to end at lower right.
			final float progressRotation = getCurrentRotation();
			// 画进度条
			canvas.drawArc(mCircleBounds, 135f, progressRotation, false, mProgressColorPaint);
			
			// 画滚动小球
			canvas.save();
			// Rotating by start plus sweep turns the point (mRadius, 0) onto the end of the
			// progress arc; progress 0.5 gives 270°, straight up.
			canvas.rotate(progressRotation+135f);
			canvas.drawBitmap(ballBitmap, mThumbPosX-ballBitmap.getWidth()/2f, mThumbPosY-ballBitmap.getHeight()/2f, mThumbColorPaint);
			canvas.restore();
		}
		
		//画刻度
		canvas.drawArc(mRollCircleBounds, 90, 360f, false, mScalePaintPoint);
		canvas.drawArc(mInnerCircleBounds, 90, 360f, false, mScalePaintText);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		final int min;
		// When one axis is unbounded the other axis gives the side, and no inset is applied.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			min = width;
			computeInsets(0, 0);// 不偏移
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			min = height;
			computeInsets(0, 0);// 不偏移
		} else {
			// For an exact 400×600 view with centre gravity, min is 400 and computeInsets gets (0,
			// 200), giving a vertical inset of 100.
			min = Math.min(width, height);
			// The circle is made square, and the space left over on the longer axis is split by
			// gravity in computeInsets.
			computeInsets(width - min, height - min);
		}
		
		// The view keeps the space the insets are taken from; unbounded, it is min by min.
		setMeasuredDimension(Math.max(min, width), Math.max(min, height));
		
		// 规划圆弧位置
		final float halfWidth = min * 0.5f;
		// 对称 故减缩进
		final float drawnWidth;
		// The margin leaves room for the thumb when shown, otherwise for the stroke.
		if (isThumbEnabled()) {
			drawnWidth = mThumbRadius * 0.8333333f;
		} else {
			drawnWidth = mCircleStrokeWidth;
		}
		// 半径
		mRadius = halfWidth - drawnWidth - 25.5f;
		// 刻度盘 外边距
		mScaleStartR = mRadius;
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
		float newR = mRadius/1.3f;
		mInnerCircleBounds.set(-newR, -newR, newR, newR);
		newR = newR + mCircleStrokeWidth;
		mRollCircleBounds.set(-newR, -newR, newR, newR);
		
		// 滑动球
		final float angle = (float) Math.toRadians(0);// 没有执行Onlayout前（View绘制前），默认进度=0
		// The thumb stays at angle 0; onDraw rotates the canvas rather than moving this point.
		mThumbPosX = (float) (mRadius * Math.cos(angle));
		mThumbPosY = (float) (mRadius * Math.sin(angle));
		// X轴，y轴坐标原点
		mTranslationOffsetX = mHorizontalInset + halfWidth;
		mTranslationOffsetY = mVerticalInset + halfWidth;
	}

	/** 获取背景圆弧宽度 */
	public int getCircleStrokeWidth() {
		return mCircleStrokeWidth;
	}

	public float getProgress() {
		return mProgress;
	}

	public int getProgressColor() {
		return mProgressColor;
	}

	public boolean isThumbEnabled() {
		return mIsThumbEnabled;
	}

	/** 设置进度 */
	public void setProgress(float progress) {
		// Values of 1 or more become 1; smaller values keep only Java's remainder, so 0.4 stays
		// 0.4 and -0.25 stays -0.25, giving a rotation of -67.5.
		if (progress >= 1f) {
			mProgress = 1f;
		} else {
			mProgress = progress % 1f;
			if (mProgress > 1f) {
				mProgress = 1f;
			}
		}
		this.calculatePath();
		invalidate();
	}

	/** 设置背景 */
	public void setProgressBackgroundColor(int color) {
		mProgressBackgroundColor = color;
		updateBackgroundColor();
	}

	/** 设置进度颜色 */
	public void setProgressColor(int color) {
		mProgressColor = color;
		updateProgressColor();
	}
	
	/** 设置是否显示滑动球 */
	public void setThumbEnabled(boolean enabled) {
		// Takes effect on the next measure and draw; nothing is invalidated here.
		mIsThumbEnabled = enabled;
	}
	
	/** 设置圆弧线宽度 */
	public void setWheelSize(int dimension) {
		// Paints are rebuilt with the new width, but mRadius and the bounds change only on the
		// next measure pass.
		mCircleStrokeWidth = dimension;
		updateBackgroundColor();
		updateProgressColor();
	}

	private void calculatePath() {
	}

	/** 计算Gravity \ padding \ 真实尺寸 新间距 */
	private void computeInsets(int dx, int dy) {
		// On API 17 and later START and END are resolved to LEFT or RIGHT using the layout
		// direction.
		int absoluteGravity = mGravity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
		}
		// The inset is the share of spare space placed before the circle: dx = 200 gives 0 for
		// left, 200 for right and 100 otherwise.
		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				mHorizontalInset = 0;
				break;
			case Gravity.RIGHT:
				mHorizontalInset = dx;
				break;
			case Gravity.CENTER_HORIZONTAL:
			default:
				mHorizontalInset = dx / 2;
				break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				mVerticalInset = 0;
				break;
			case Gravity.BOTTOM:
				mVerticalInset = dy;
				break;
			case Gravity.CENTER_VERTICAL:
			default:
				mVerticalInset = dy / 2;
				break;
		}
	}

	/** 获得旋转角度 */
	private float getCurrentRotation() {
		// Maps progress onto the 270° track, so 0.25 gives 67.5°.
		return 270f * mProgress;
	}

	/** 更新背景色 */
	private void updateBackgroundColor() {
		
		// Every call replaces all paints; the layer band is four times the stroke width, so it
		// shows around the narrower background stroke drawn over it.
		mLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLayerPaint.setColor(getResources().getColor(R.color.theme_circle2_pink_color));
		mLayerPaint.setStyle(Paint.Style.STROKE);
		mLayerPaint.setStrokeWidth(mCircleStrokeWidth*4);
		
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		mScalePaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mScalePaintLine.setColor(Color.WHITE);
		mScalePaintLine.setStyle(Paint.Style.STROKE);
		mScalePaintLine.setStrokeWidth(5);
		
		mScalePaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mScalePaintPoint.setColor(getResources().getColor(R.color.theme_circle2_pink_color));
		mScalePaintPoint.setStyle(Paint.Style.FILL);
		mScalePaintPoint.setStrokeWidth(mCircleStrokeWidth*2f);
		
		mScalePaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mScalePaintText.setColor(getResources().getColor(R.color.theme_page_pink_color));
		mScalePaintText.setStyle(Paint.Style.FILL);
		mScalePaintText.setStrokeWidth(3);
		mScalePaintText.setTextSize(28);
		
		invalidate();
	}

	/** 更新进度颜色 */
	private void updateProgressColor() {
		
		// Rebuilt like the background paints, so a new colour or width shows on the next draw.
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(Color.WHITE);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
		
		invalidate();
	}

}
