/*
 * A custom view that plots two series of fractions on a fixed 0–100 % scale, styled from four
 * attribute groups that are read once in the constructor. onDraw recomputes the geometry from the
 * measured size on every pass. The X axis lies 50 px above the bottom, the points span from 15 %
 * to 90 % of the width, and the axis line runs to 92 %. Callers pass arrays through the two
 * setters, which store them without copying or checking. Values outside 0..1 are therefore drawn
 * above or below the plotted band.
 */
package com.brarinor.widgets.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brarinor.baoql.R;
import com.brarinor.base.Utils;

/**
 * Draws the water chart from 0 to 100 %, with the pre series (护理前) and the post series (护理后).
 * The plotted area runs from 20 px below the top to 50 px above the bottom. Values are fractions,
 * so 0.5 means 50 %.
 */
public class WaterChartView4Line extends View {

    /* 坐标轴数组 */
    private TypedArray array4line = null;
    /**
     * These attribute arrays are kept for the life of the view and read again on every draw.
     */
    private TypedArray array4point = null;
    private TypedArray array4axis = null;
    private TypedArray array4scale = null;

    /* 坐标轴Y轴刻度标签的值 */
    private float[] yLabels = new float[]{0, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

    /* 护理前 */
    private float[] points4pre = new float[]{};

    /* 护理后 */
    private float[] points4post = new float[]{};

    private Context context = null;

    public WaterChartView4Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        array4line = context.obtainStyledAttributes(attrs, R.styleable.WaterChartView4LineSeries);

        array4point = context.obtainStyledAttributes(attrs, R.styleable.WaterChartView4LinePoint);

        array4axis = context.obtainStyledAttributes(attrs, R.styleable.WaterChartView4LineAxis);

        array4scale = context.obtainStyledAttributes(attrs, R.styleable.WaterChartView4LineScale);
    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void draw4axis(Canvas canvas) {
        // These widths and heights are raw pixels. The 50 px bottom margin leaves room below the X
        // axis.
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        Paint paint4axis = new Paint();
        paint4axis.setStyle(Paint.Style.STROKE);
        paint4axis.setAntiAlias(array4axis.getBoolean(R.styleable.WaterChartView4LineAxis_water_axis4antiAlias, false));
        paint4axis.setColor(array4axis.getColor(R.styleable.WaterChartView4LineAxis_water_axis4color, Color.GRAY));
        paint4axis.setStrokeWidth(array4axis.getDimension(R.styleable.WaterChartView4LineAxis_water_axis4strokeWidth,
                Utils.dip2px(context, 1f)));

        // Y axis at the left edge of the plot, X axis along 0 %.
        canvas.drawLine(getStartPointX(axis4x), getYCoordinate(1, axis4y), getStartPointX(axis4x), axis4y, paint4axis);
        // For a width of 1000 the X axis runs from 150 to 920, a little past the last point at
        // 900.
        canvas.drawLine(getStartPointX(axis4x), axis4y, axis4x * 0.92f, axis4y, paint4axis);
    }

    /**
     * 绘制刻度: a tick, a label and a dashed line for every 20 %.
     *
     * @param canvas
     */
    private void draw4scale(Canvas canvas) {
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        Paint paint4scale = new Paint();
        paint4scale.setStyle(Paint.Style.FILL);
        paint4scale.setAntiAlias(array4scale.getBoolean(R.styleable.WaterChartView4LineScale_water_scale4antiAlias, true));
        paint4scale.setColor(array4scale.getColor(R.styleable.WaterChartView4LineScale_water_scale4color,
                getResources().getColor(R.color.theme_page_pink_color)));
        paint4scale.setStrokeWidth(array4scale.getDimension(R.styleable.WaterChartView4LineScale_water_scale4strokeWidth,
                Utils.dip2px(context, 1f)));
        paint4scale.setTextSize(Utils.dip2px(context, 12));

        for (int i = 0; i < yLabels.length; i++) {
            // For example, 0.2f × 100 truncates to 20, giving the label "20%".
            String yLabel = (int) (yLabels[i] * 100) + "%";
            float labelY = getYCoordinate(yLabels[i], axis4y);
            // Tick extends 10 px either side of the Y axis; the label sits to its left, centred on it.
            canvas.drawLine(getStartPointX(axis4x) + 10, labelY, getStartPointX(axis4x) - 10, labelY, paint4scale);
            // Dropping the baseline by a third of the text size roughly centres the label's digits
            // on the tick.
            canvas.drawText(yLabel, getStartPointX(axis4x) - paint4scale.measureText(yLabel) - 10,
                    labelY + paint4scale.getTextSize() / 3, paint4scale);
            // No dashed line is drawn at 0 % because the solid X axis already lies there.
            if (i > 0) {
                onDashLine(canvas, getStartPointX(axis4x), axis4x * 0.92f, labelY);
            }
        }
    }

    /**
     * 画虚线
     */
    private void onDashLine(Canvas canvas, float startX, float endX, float lineY) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);

        Path path = new Path();
        path.moveTo(startX, lineY);
        path.lineTo(endX, lineY);
        // The dash pattern is 5 px drawn and 5 px skipped, with a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

        canvas.drawPath(path, paint);
    }

    /**
     * 绘制曲线: joins the points of one series when it has two or more.
     */
    private void draw4line(Canvas canvas, float[] points, int color) {
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        Paint paint4line = new Paint();
        paint4line.setStyle(Paint.Style.STROKE);
        paint4line.setAntiAlias(array4line.getBoolean(R.styleable.WaterChartView4LineSeries_water_line4antiAlias, true));
        paint4line.setColor(color);
        paint4line.setStrokeWidth(array4line.getDimension(R.styleable.WaterChartView4LineSeries_water_line4strokeWidth,
                Utils.dip2px(context, 1.5f)));

        // x spacing divides by length - 1.
        for (int i = 0; i < points.length - 1; i++) {
            canvas.drawLine(getPointX(i, points.length, axis4x), getYCoordinate(points[i], axis4y),
                    getPointX(i + 1, points.length, axis4x), getYCoordinate(points[i + 1], axis4y), paint4line);
        }
    }

    /**
     * 绘制拐点
     */
    private void draw4point(Canvas canvas, float[] points, int color) {
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        Paint paint4point = new Paint();
        if (array4point.getBoolean(R.styleable.WaterChartView4LinePoint_water_point4fill, true)) {
            paint4point.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint4point.setStyle(Paint.Style.STROKE);
        }
        paint4point.setAntiAlias(array4point.getBoolean(R.styleable.WaterChartView4LinePoint_water_point4antiAlias, true));
        paint4point.setColor(color);
        paint4point.setStrokeWidth(array4point.getDimension(R.styleable.WaterChartView4LinePoint_water_point4strokeWidth,
                Utils.dip2px(context, 3f)));

        // 默认拐点半径为5
        for (int i = 0; i < points.length; i++) {
            // The radius is a fixed 5 px, not dp, so dots look smaller on dense screens.
            canvas.drawCircle(getPointX(i, points.length, axis4x), getYCoordinate(points[i], axis4y), 5, paint4point);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Order sets layering: axes, scale, curves, then dots on top; post is drawn over pre.
        draw4axis(canvas);

        draw4scale(canvas);

        draw4line(canvas, points4pre, array4line.getColor(R.styleable.WaterChartView4LineSeries_water_line4preColor,
                getResources().getColor(R.color.nurser_pre_color)));
        draw4line(canvas, points4post, array4line.getColor(R.styleable.WaterChartView4LineSeries_water_line4postColor,
                getResources().getColor(R.color.nurser_post_color)));

        draw4point(canvas, points4pre, array4point.getColor(R.styleable.WaterChartView4LinePoint_water_point4preColor,
                getResources().getColor(R.color.nurser_pre_color)));
        draw4point(canvas, points4post, array4point.getColor(R.styleable.WaterChartView4LinePoint_water_point4postColor,
                getResources().getColor(R.color.nurser_post_color)));
    }

    /**
     * 0 % lies on axis4y and 100 % at y 20, leaving room for the top label.
     */
    private float getYCoordinate(float pointValue, int axis4y) {
        // With a height of 450, axis4y is 400, and a value of 0.5 maps to 400 − 380 × 0.5 = 210.
        return axis4y - (axis4y - 20) * pointValue;
    }

    /**
     * A single point sits at the left start of the plot.
     */
    private float getPointX(int index, int count, int axis4x) {
        if (count < 2) {
            return getStartPointX(axis4x);
        }
        // With a width of 1000 and 5 points, the start is 150 and the step is 750 / 4 = 187.5, so
        // index 2 lands at x = 525.
        return getStartPointX(axis4x) + index * getValidAxis4Xlength(axis4x) / (count - 1);
    }

    private float getStartPointX(int axis4x) {
        return axis4x * 0.15f;
    }

    private float getValidAxis4Xlength(int axis4x) {
        return axis4x * 0.75f;
    }

    /**
     * The array reference is stored as is, so later changes to it by the caller show up on the
     * next draw.
     */
    public void setPoints4pre(float[] points4pre) {
        // Call invalidate() afterwards to redraw.
        this.points4pre = points4pre;
    }

    public void setPoints4post(float[] points4post) {
        // The same rules apply as for the pre series: no copy, and the chart needs invalidate() to
        // redraw.
        this.points4post = points4post;
    }
}
