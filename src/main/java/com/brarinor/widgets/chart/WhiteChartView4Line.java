/*
 * A temperature line chart view that draws in onDraw, in order: coloured horizontal bands with
 * dashed boundaries, Y-axis ticks with °C labels, a polyline through the points in points4pre, and
 * a marker circle at each in-range point. Points are stored as degrees divided by 1000, so values
 * between 0.035 and 0.042 map onto the 35–42 °C axis. Styling is read from four TypedArrays
 * obtained in the two-argument constructor. Each draw method recomputes its geometry from the
 * measured size: the plot spans 15% to 92% of the width, and the height minus a 50 px bottom
 * strip.
 */
package com.brarinor.widgets.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.brarinor.baoql.R;
import com.brarinor.base.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each draw method returns without drawing when its TypedArray is null, so a view built with the
 * one-argument constructor draws nothing.
 */
public class WhiteChartView4Line extends View {

    /* 坐标轴数组 */
    private TypedArray array4line = null;
    private TypedArray array4point = null;
    private TypedArray array4axis = null;
    private TypedArray array4scale = null;

    /* 坐标轴Y轴刻度标签的值 */
    private float[] yLabels = new float[]{35, 36, 37, 38, 39, 40, 41, 42};

    /* 坐标轴Y轴表示的各范围值 */
    private float[] yValue = new float[]{35, 36.3f, 37.5f, 38, 39, 41, 42};

    /* 不同颜色表示的Y轴范围值 */
    private int[] yValueColor = new int[]{R.color.white_history_line_level1, R.color.white_history_line_level2,
            R.color.white_history_line_level3, R.color.white_history_line_level4,
            R.color.white_history_line_level5, R.color.white_history_line_level6};

    /* 预测体温 */
    private float[] points4pre = new float[]{};

    /**
     * Set only by the two-argument constructor; the dip2px calls use it, and those calls run only
     * when the matching TypedArray is non-null.
     */
    private Context context = null;

    public WhiteChartView4Line(Context context) {
        super(context);
    }

    public WhiteChartView4Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        array4line = context.obtainStyledAttributes(attrs, R.styleable.WhiteChartView4LineSeries);

        array4point = context.obtainStyledAttributes(attrs, R.styleable.WhiteChartView4LinePoint);

        array4axis = context.obtainStyledAttributes(attrs, R.styleable.WhiteChartView4LineAxis);

        array4scale = context.obtainStyledAttributes(attrs, R.styleable.WhiteChartView4LineScale);
    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void draw4axis(Canvas canvas) {
        // Band tops and bottoms come from axis4y * (1 - (v - 35) / 7), so 35 maps to axis4y and 42
        // maps to 0. With axis4y 350, the 36.3 boundary lands at 350 * (1 - 1.3 / 7) = 285.
        if (array4axis != null) {

            boolean axis4antiAlias = array4axis.getBoolean(1, false);

            int axis4x = this.getMeasuredWidth();
            int axis4y = this.getMeasuredHeight() - 50;

            float axis4strokeWidth = array4axis.getDimension(3, 3f);

            Paint paint4axis = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint4axis.setStyle(Paint.Style.FILL);
            paint4axis.setColor(Color.GRAY);
            paint4axis.setStrokeWidth(2 * axis4strokeWidth);
            paint4axis.setAntiAlias(axis4antiAlias);

            // The seven boundaries in yValue give six bands, one per entry of yValueColor; index i
            // fills the space between yValue[i] and yValue[i+1].
            for (int i = 0; i < yValue.length; i++) {
                if (i < yValue.length - 1) {
                    //虚线
                    onDashLine(canvas, axis4x * 0.15f, axis4x * 0.92f, axis4y * (1 - (yValue[i] - 35) / 7));

                    if (i < yValue.length - 1) {
                        //颜色条带
                        paint4axis.setColor(getResources().getColor(yValueColor[i]));
                        // The top edge uses the next, higher boundary, because a higher
                        // temperature gives a smaller y.
                        canvas.drawRect(axis4x * 0.15f, axis4y * (1 - (yValue[i+1] - 35) / 7),
                                axis4x * 0.92f, axis4y * (1 - (yValue[i] - 35) / 7), paint4axis);
                    }
                } else if (i == yValue.length - 1) {
                    //虚线
                    onDashLine(canvas, axis4x * 0.15f, axis4x * 0.92f, 15);
                }
            }
        }
    }

    /**
     * 画虚线
     *
     * @param canvas
     * @param startX
     * @param endX
     * @param lineY
     */
    private void onDashLine(Canvas canvas, float startX, float endX, float lineY) {
        // The stroke width is not set, so the Paint default applies to these boundary lines.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);

        Path path = new Path();
        path.moveTo(startX, lineY);
        path.lineTo(endX, lineY);

        // Dashes are 5 px on and 5 px off, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);

        canvas.drawPath(path, paint);
    }

    /**
     * 绘制辅助信息
     *
     * @param canvas
     */
    private void draw4scale(Canvas canvas) {
        // Labels use the same linear mapping as the bands, so each tick lines up with the band
        // boundary of the same value.
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        if (array4scale != null) {
            boolean scale4antiAlias = array4scale.getBoolean(3, true);
            float scale4strokeWidth = array4scale.getDimension(5, 1f);

            Paint paint4scale = new Paint();
            paint4scale.setStyle(Paint.Style.FILL);
            paint4scale.setAntiAlias(scale4antiAlias);
            paint4scale.setColor(getResources().getColor(R.color.theme_page_pink_color));
            paint4scale.setStrokeWidth(Utils.dip2px(context, scale4strokeWidth));
            paint4scale.setTextSize(Utils.dip2px(context, 12));

            for (int i = 0; i < yLabels.length; i++) {
                double value = yLabels[i];
                // For 35.0, String.valueOf gives "35.0", and substring(0, 4) keeps all four
                // characters, so each label in the 35–42 range reads like "35.0°C".
                String yLabel = String.valueOf(value).substring(0, 4) + "°C";
                if (i < yLabels.length - 1) {
                    // The tick is 20 px long and centred on the axis x. The label is right-aligned
                    // 10 px to its left, using its measured width, and moved 15 px down so it sits
                    // near the tick.
                    canvas.drawLine(axis4x * 0.15f + 10, axis4y * (1 - (yLabels[i] - 35) / 7),
                            axis4x * 0.15f - 10, axis4y * (1 - (yLabels[i] - 35) / 7), paint4scale);
                    canvas.drawText(yLabel, axis4x * 0.15f - paint4scale.measureText(yLabel) - 10,
                            axis4y * (1 - (yLabels[i] - 35) / 7) + 15, paint4scale);
                } else if (i == yLabels.length - 1) {
                    //最上方标注固定画在顶部
                    canvas.drawLine(axis4x * 0.15f + 10, 15, axis4x * 0.15f - 10, 15, paint4scale);
                    // The 42 label would map to y = 0 and be clipped, so its tick is drawn at y 15
                    // and its text baseline at y 30.
                    canvas.drawText(yLabel, axis4x * 0.15f - paint4scale.measureText(yLabel) - 10, 30, paint4scale);
                }
            }
        }
    }

    /**
     * 绘制曲线
     *
     * @param canvas
     */
    private void draw4line(Canvas canvas) {
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        if (array4line != null) {
            boolean line4antiAlias = array4line.getBoolean(1, true);
            float line4strokeWidth = array4line.getDimension(4, 1.5f);

            Paint paint4line = new Paint();
            paint4line.setStyle(Paint.Style.STROKE);
            paint4line.setAntiAlias(line4antiAlias);
            paint4line.setColor(getResources().getColor(R.color.theme_page_pink_color));
            paint4line.setStrokeWidth(Utils.dip2px(context, line4strokeWidth));
            paint4line.setTextSize(Utils.dip2px(context, 12));

            // 数据点多于1个时绘制折线图
            // 最高温42，最低温35
            float pointX;
            float pointY;
            float[] arr;
            List<float[]> validPointList4pre = new ArrayList<float[]>();

            // A line needs at least two points, so nothing is drawn for zero or one value.
            if (points4pre.length > 1) {
                for (int i = 0; i < points4pre.length; i++) {
                    // The first and last values are clamped into [0.035, 0.042] so the line always
                    // spans the full plot width. The clamp writes into points4pre itself, which is
                    // the array passed to setPoints4pre, and draw4point reads the clamped values
                    // afterwards.
                    if (i == 0 || i == points4pre.length - 1) {
                        if (points4pre[i] < 0.035f) {
                            points4pre[i] = 0.035f;
                        }
                        if (points4pre[i] > 0.042f) {
                            points4pre[i] = 0.042f;
                        }

                        // X spacing uses the original index, so skipped interior points leave a
                        // gap that the line bridges. With width 1000 and three points, the middle
                        // point sits at 150 + 1 * 750 / 2 = 525.
                        pointX = getStartPointX(axis4x) + i * getValidAxis4Xlength(axis4x)
                                / (points4pre.length - 1);
                        pointY = getYCoordinate(points4pre[i], axis4y);

                        arr = new float[]{pointX, pointY};
                        validPointList4pre.add(arr);
                    } else {
                        // An interior value outside the range is left out of validPointList4pre.
                        // The segment then joins the valid points on either side of it.
                        if (points4pre[i] >= 0.035f && points4pre[i] <= 0.042f) {
                            pointX = getStartPointX(axis4x) + i * getValidAxis4Xlength(axis4x)
                                    / (points4pre.length - 1);
                            pointY = getYCoordinate(points4pre[i], axis4y);

                            arr = new float[]{pointX, pointY};
                            validPointList4pre.add(arr);
                        }
                    }
                }
            }

            // Each point is joined to the next one in validPointList4pre by a straight segment.
            for (int i = 0; i < validPointList4pre.size() - 1; i++) {
                canvas.drawLine(validPointList4pre.get(i)[0], validPointList4pre.get(i)[1],
                        validPointList4pre.get(i + 1)[0], validPointList4pre.get(i + 1)[1], paint4line);
            }
        }
    }

    /**
     * 绘制拐点
     *
     * @param canvas
     */
    private void draw4point(Canvas canvas) {
        int axis4x = this.getMeasuredWidth();
        int axis4y = this.getMeasuredHeight() - 50;

        if (array4point != null) {
            boolean point4antiAlias = array4point.getBoolean(1, true);
            float point4strokeWidth = array4point.getDimension(4, 3f);
            boolean point4fill = array4point.getBoolean(6, true);

            Paint paint4point = new Paint();
            if (point4fill) {
                paint4point.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint4point.setStyle(Paint.Style.STROKE);
            }
            paint4point.setAntiAlias(point4antiAlias);
            paint4point.setColor(getResources().getColor(R.color.theme_page_pink_color));
            paint4point.setStrokeWidth(Utils.dip2px(context, point4strokeWidth));

            // The divisor equals the one draw4line uses when there are several points. With
            // exactly one point it is 1, and since i is 0 that point sits at the start x. An empty
            // array draws nothing.
            int points4preNum = 0;

            if (points4pre.length == 1) {
                points4preNum = 1;
            } else if (points4pre.length > 1) {
                points4preNum = points4pre.length - 1;
            }

            // 默认拐点半径为5
            for (int i = 0; i < points4pre.length; i++) {
                // Out-of-range values get no marker. After draw4line has clamped the endpoints of
                // a multi-point series, those two always qualify.
                if (points4pre[i] >= 0.035f && points4pre[i] <= 0.042f) {
                    canvas.drawCircle(getStartPointX(axis4x) + i * getValidAxis4Xlength(axis4x)
                            / points4preNum, getYCoordinate(points4pre[i], axis4y), 5, paint4point);
                }
            }

            // 拐点白色描边半径为4
            paint4point.setColor(Color.argb(220, 255, 255, 255));
            paint4point.setStyle(Paint.Style.STROKE);
            paint4point.setStrokeWidth(Utils.dip2px(context, 0.5f));
            for (int i = 0; i < points4pre.length; i++) {
                if (points4pre[i] >= 0.035f && points4pre[i] <= 0.042f) {
                    canvas.drawCircle(getStartPointX(axis4x) + i * getValidAxis4Xlength(axis4x)
                            / points4preNum, getYCoordinate(points4pre[i], axis4y), 4, paint4point);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.translate(0, 0);

        // Order sets the layering: bands and dashes go at the bottom, then labels, then the line,
        // with markers drawn last so they sit on top of the line.
        draw4axis(canvas);

        draw4scale(canvas);

        draw4line(canvas);

        draw4point(canvas);
    }

    private float getYCoordinate(float pointValue, int axis4y) {
        float point4y;
        // FIXME 模拟图表的刻度
        point4y = axis4y - (axis4y / 7.0f) * (pointValue * 1000 - 35);
        return point4y;
    }

    /**
     * 根据y轴的像素获取数据实际温度值
     *
     * @param yCoordinate
     * @param axis4y
     * @return
     */
    private float getPointValueByYcoordinate(float yCoordinate, int axis4y) {
        // Inverts the axis mapping but returns degrees, not the value divided by 1000. With axis4y
        // 350, y 225 gives 125 / 50 + 35 = 37.5.
        float ponitValue = (axis4y - yCoordinate) / (axis4y / 7.0f) + 35;
        return ponitValue;
    }

    /**
     * This 15% left margin matches where draw4axis and draw4scale start the bands and ticks.
     */
    private float getStartPointX(int axis4x) {
        return axis4x * 0.15f;
    }

    private float getValidAxis4Xlength(int axis4x) {
        // FIXME 模拟图表的刻度
        float validAxis4Xlength = axis4x * 0.75f;

        return validAxis4Xlength;
    }


    public float[] getPoints4pre() {
        return points4pre;
    }

    /**
     * The array is kept by reference, not copied. Drawing can change its first and last entries
     * through clamping, and no redraw is requested here.
     */
    public void setPoints4pre(float[] points4pre) {
        this.points4pre = points4pre;
    }
}
