/*
 * A round progress view with a moving water surface. A ring and a clockwise arc show mProgress,
 * and inside the ring two phase-shifted sine waves fill up to a level that follows the same value.
 * onMeasure makes the view square, places the centre by gravity and derives the radius. onDraw
 * translates to that centre and draws everything relative to (0,0), so it relies on a measure pass
 * having run first. The animation is a Runnable that reposts itself and advances mWavePhase every
 * WAVE_FRAME ms; startWave begins it and detaching from the window stops it.
 */
package com.brarinor.widgets.wave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.brarinor.baoql.R;

/**
 * 水分测试的圆形视图：背景圆环、进度圆弧，以及圆内随进度上升、不断波动的水面（两条正弦波）。
 */
@SuppressLint("NewApi")
public class CircularView extends View {
	/** 波动刷新间隔（毫秒） */
	private static final int WAVE_FRAME = 30;

	/** 圆环半径 */
	private float mRadius;

	/**
	 * Ring bounds in centre-origin coordinates, set in onMeasure.
	 */
	private final RectF mCircleBounds = new RectF();

	/** 圆环画笔 */
	private Paint mBackgroundColorPaint = null;
	/** 进度画笔 */
	private Paint mProgressColorPaint = null;
	/** 滚动球画笔 */
	private Paint mThumbColorPaint = null;
	/** 前层水波画笔 */
	private Paint mAboveWavePaint = null;
	/** 后层水波画笔 */
	private Paint mBlowWavePaint = null;

	/**
	 * A width in pixels that is used in three places: as the ring's stroke, as the thumb's radius,
	 * and as the amount trimmed from the radius for the water.
	 */
	private int mCircleStrokeWidth = 10;
	private int mProgressColor;
	private int mProgressBackgroundColor;
	private int mAboveWaveColor;
	private int mBlowWaveColor;

	private int mGravity = Gravity.CENTER;

	/** X轴偏移距离 */
	private int mHorizontalInset = 0;
	/** Y轴偏移距离 */
	private int mVerticalInset = 0;

	/** X轴原点 */
	private float mTranslationOffsetX;
	/** Y轴原点 */
	private float mTranslationOffsetY;

	private float mProgress = 0;
	private boolean mIsThumbEnabled = true;

	/** 波长、波高（像素），波动频率（每秒移动的波数） */
	private float mWaveLength = 200f;
	private float mWaveHeight = 12f;
	private float mWaveHz = 0.5f;
	/** 当前相位 */
	private float mWavePhase = 0f;

	private Path mClipPath = new Path();
	private Path mAbovePath = new Path();
	private Path mBlowPath = new Path();

	/** 每帧推进相位并重绘 */
	private Runnable mWaveRunnable = new Runnable() {
		@Override
		public void run() {
			// With the defaults this adds 2π × 0.5 × 30 / 1000 ≈ 0.094 rad per frame, so one full
			// wave cycle takes 2 s.
			mWavePhase += (float) (2 * Math.PI * mWaveHz * WAVE_FRAME / 1000f);
			// Wrapping by 2π leaves the sine unchanged and keeps the float from growing and losing
			// precision.
			if (mWavePhase > 2 * Math.PI) {
				mWavePhase -= 2 * Math.PI;
			}
			invalidate();
			// Reposting itself keeps the animation running until removeCallbacks takes it off the
			// queue.
			postDelayed(this, WAVE_FRAME);
		}
	};

	public CircularView(Context context) {
		this(context, null);
	}

	public CircularView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularStyle);
	}

	/**
	 * 初始化CircularView中的属性
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyle 默认样式
	 */
	public CircularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Resolves attributes from the XML first, then the defStyle theme attribute, with no
		// fallback style resource.
		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularView, defStyle, 0);
		if (attributes != null) {
			try {
				mProgressColor = attributes.getColor(R.styleable.CircularView_progress_color, 0xffe9557e);
				mProgressBackgroundColor = attributes.getColor(R.styleable.CircularView_progress_background_color, 0xfff7b7c9);
				mAboveWaveColor = attributes.getColor(R.styleable.CircularView_above_wave_color, 0xfff06292);
				mBlowWaveColor = attributes.getColor(R.styleable.CircularView_blow_wave_color, 0xfff7b7c9);
				// The dimension is truncated to whole pixels.
				mCircleStrokeWidth = (int) attributes.getDimension(R.styleable.CircularView_stroke_width, 10f);
				mIsThumbEnabled = attributes.getBoolean(R.styleable.CircularView_thumb_visible, true);
				mWaveLength = attributes.getDimension(R.styleable.CircularView_wave_length, mWaveLength);
				mWaveHeight = attributes.getDimension(R.styleable.CircularView_wave_height, mWaveHeight);
				mWaveHz = attributes.getFloat(R.styleable.CircularView_wave_hz, mWaveHz);
				mGravity = attributes.getInt(R.styleable.CircularView_android_gravity, Gravity.CENTER);
				// setProgress clamps the value, so an out-of-range XML value is limited to 0..1 as
				// well.
				setProgress(attributes.getFloat(R.styleable.CircularView_progress, 0f));
			} finally {
				attributes.recycle();
			}
		}
		// The paints are built after the attributes are read so that they pick up the configured
		// colours and stroke width.
		updatePaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 所有坐标以圆心(0,0)为原点
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

		// 水面：裁切到圆环内，水位随进度从底部升到顶部
		final float r = mRadius - mCircleStrokeWidth;
		// The y axis points down. With r = 100, progress 0 gives a level of 100 (the bottom), 0.5
		// gives 0 and 1 gives −100 (the top).
		final float level = r - 2 * r * mProgress;
		canvas.save();
		mClipPath.reset();
		mClipPath.addCircle(0, 0, r, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		// The back wave is offset by π so its crests sit under the front wave's troughs. It is
		// drawn first so the front wave covers it.
		buildWave(mBlowPath, r, level, mWavePhase + (float) Math.PI);
		canvas.drawPath(mBlowPath, mBlowWavePaint);
		buildWave(mAbovePath, r, level, mWavePhase);
		canvas.drawPath(mAbovePath, mAboveWavePaint);
		canvas.restore();

		// 背景圆环和进度圆弧（自顶部顺时针）
		canvas.drawArc(mCircleBounds, 0f, 360f, false, mBackgroundColorPaint);
		// The arc starts at −90°, the top of the ring. A progress of 0.25 sweeps 90° to the
		// right-hand side.
		final float sweep = 360f * mProgress;
		canvas.drawArc(mCircleBounds, -90f, sweep, false, mProgressColorPaint);
		if (mIsThumbEnabled) {
			// The thumb sits at the arc's end. At 0.25 the angle is 0 rad, placing it at (mRadius,
			// 0).
			final double angle = Math.toRadians(sweep - 90f);
			canvas.drawCircle((float) (mRadius * Math.cos(angle)), (float) (mRadius * Math.sin(angle)),
					mCircleStrokeWidth, mThumbColorPaint);
		}
	}

	/** 一条正弦波，下方闭合到圆底 */
	private void buildWave(Path path, float r, float level, float phase) {
		path.reset();
		// The path starts below the water at the bottom-left. The circle clip later cuts away
		// everything outside the ring.
		path.moveTo(-r, r);
		// The wave is sampled every 4 px. If the last sample falls short of r, the closing lineTo
		// to (r, r) covers the gap.
		for (float x = -r; x <= r; x += 4) {
			path.lineTo(x, level + mWaveHeight * (float) Math.sin(2 * Math.PI * x / mWaveLength + phase));
		}
		path.lineTo(r, r);
		path.close();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// The smaller side becomes the square's size, and the leftover space is passed on as
		// insets.
		final int min = Math.min(width, height);
		// 正方形，多余空间按gravity分配
		computeInsets(width - min, height - min);
		setMeasuredDimension(min, min);

		final float halfWidth = min * 0.5f;
		// 留出圆环（或滚动球）的宽度
		mRadius = halfWidth - (mIsThumbEnabled ? mCircleStrokeWidth * 2 : mCircleStrokeWidth);
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
		// The centre is half the side plus the gravity inset on each axis.
		mTranslationOffsetX = mHorizontalInset + halfWidth;
		mTranslationOffsetY = mVerticalInset + halfWidth;
	}

	@Override
	protected void onDetachedFromWindow() {
		// 停止波动
		removeCallbacks(mWaveRunnable);
		super.onDetachedFromWindow();
	}

	/** 开始波动（重复调用不会叠加） */
	public void startWave() {
		// Removing any pending run first keeps a second call from starting a second chain that
		// would double the wave speed.
		removeCallbacks(mWaveRunnable);
		post(mWaveRunnable);
	}

	public float getProgress() {
		return mProgress;
	}

	/** 设置进度（0到1），由ObjectAnimator的"progress"属性调用 */
	public void setProgress(float progress) {
		// Values are clamped, for example 1.3 becomes 1 and −0.2 becomes 0, before the redraw.
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	/** 计算Gravity偏移 */
	private void computeInsets(int dx, int dy) {
		// getAbsoluteGravity turns START and END into LEFT or RIGHT according to the layout
		// direction.
		final int absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				mHorizontalInset = 0;
				break;
			case Gravity.RIGHT:
				mHorizontalInset = dx;
				break;
			default:
				// Any other horizontal gravity, including center and none, splits the extra space
				// evenly.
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
			default:
				// Any other vertical gravity, including center and none, splits the extra space
				// evenly.
				mVerticalInset = dy / 2;
				break;
		}
	}

	/** 根据颜色和圆环宽度生成画笔 */
	private void updatePaints() {
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);

		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL);

		mAboveWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAboveWavePaint.setColor(mAboveWaveColor);
		mAboveWavePaint.setStyle(Paint.Style.FILL);

		mBlowWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlowWavePaint.setColor(mBlowWaveColor);
		// Setting the alpha to 160 replaces the colour's own alpha, which makes the back wave
		// partly transparent.
		mBlowWavePaint.setAlpha(160);
		mBlowWavePaint.setStyle(Paint.Style.FILL);
	}
}
