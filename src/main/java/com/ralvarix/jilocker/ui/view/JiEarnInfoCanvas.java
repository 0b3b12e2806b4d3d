/*
 * Draws a line chart of the values in a shared static list: a grid, a text label under each value,
 * red segments and dots through the scaled values, the last value with two decimals, and a
 * gradient fill under the line. The list and the plot height are static and set through setXLabel
 * and setYLength, so every instance shares them and they must be set before the first draw. Each
 * onDraw first runs initXY, which derives the geometry from the screen width and fills yLabel2 for
 * the drawing methods.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class JiEarnInfoCanvas extends View {
    private static final String TAG = "JiEarnInfoCanvans";
    private int XPoint = 80;
    private int YPoint = 100;
    private int XScale = 80;
    private int YScale = 40;
    private int XLength = 0;
    private int YLength = 210;
    private double ratio = 1.0;
    private int position = 0;
    /**
     * Holds eight scaled heights measured in grid rows; initXY writes one per list value and then
     * sets slot 7 to zero, which drawTablePoint reads as the end point after a seventh value.
     */
    private Double[] yLabel2 = new Double[8];
    private int arraySize;
    private static final int SCREEN_W = 0;
    private static final int SCREEN_H = 1;
    private static ArrayList XLabel;
    private static int YInNum;

    @SuppressWarnings("rawtypes")
    public JiEarnInfoCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("rawtypes")
    public static void setXLabel(ArrayList XArrayList) {
        XLabel = XArrayList;

    }

    public static void setYLength(int YInHeight) {
        YInNum = YInHeight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initXY();
        drawTable(canvas);
        drawXLabel(canvas);
        drawTablePoint(canvas);
        drawShadow(canvas);
    }

    public void initXY() {
        // Worked example for a 1080 px wide screen and setYLength(300): XScale and XPoint become
        // 135, YScale becomes 50 and YPoint becomes 250, leaving one row of space below the
        // baseline for the labels.
        XLength = getScreen(SCREEN_W);
        XScale = XLength / 8;
        XPoint = XScale;
        YLength = YInNum;
        YScale = YLength / 6;
        YPoint = YLength - YScale;
        // Example: max 12 gives ratio 3, so 12 plots four rows up. A max of 3 to 5, a zero max, or a
        // negative max, keeps the previous ratio, which is 1.0 on the first draw.
        Double max = ArrayListMax(XLabel);
        if (max > 5.0) {
            ratio = max / 4;
        } else if (max >= 1.0 && max < 3.0) {
            ratio = max / 2;
        } else if (max > 0.0 && max < 1.0) {
            ratio = max / 1.0;
        }
        for (int i = 0; i < XLabel.size(); i++) {
            Double scaledValue = Double.parseDouble(XLabel.get(i).toString()) / ratio;
            // For maxima below 3, values are lifted off the grid: the maximum gains two tenths of
            // itself and every other nonzero value gains one tenth. With a max of 2 the ratio is
            // 1, so 2 plots at 2.4 rows and 1 plots at 1.2, while 0 stays on the baseline.
            if (max > 0.0 && max < 3.0) {
                if (scaledValue.doubleValue() * ratio == max.doubleValue()) {
                    scaledValue += (max / 10) * 2;
                } else if (scaledValue.doubleValue() != 0.0) {
                    scaledValue += max / 10;
                }
            }
            yLabel2[i] = scaledValue;
        }
        yLabel2[7] = 0.0;
        // The column width is recomputed over the width right of XPoint: on the 1080 px screen
        // with seven values, XLength is 945 and XScale is 135. The list must not be empty, because
        // zero values make this division throw ArithmeticException.
        XLength = getScreen(SCREEN_W) - XPoint;
        arraySize = XLabel.size();
        XScale = XLength / arraySize;
    }

    /**
     * Returns the largest value after parsing each element's text as a double, or 0.0 for an empty
     * list; a non-numeric element throws NumberFormatException, which is passed on.
     */
    @SuppressWarnings("rawtypes")
    private double ArrayListMax(ArrayList sampleList) {
        try {
            double maxValue = 0.0D;
            int totalCount = sampleList.size();
            if (totalCount >= 1) {
                double max = Double.parseDouble(sampleList.get(0).toString());
                for (int i = 0; i < totalCount; i++) {
                    double temp = Double.parseDouble(sampleList.get(i).toString());
                    if (temp > max) {
                        max = temp;
                    }
                }
                maxValue = max;
            }
            return maxValue;
        } catch (Exception ex) {
            throw ex;

        }
    }

    public int getScreen(int i) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_w = dm.widthPixels;
        int screen_h = dm.heightPixels;
        if (i == SCREEN_W) {
            return screen_w;
        } else {
            return screen_h;
        }
    }

    public void drawTable(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setAlpha(1);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        int j = 0; // j=0,Y轴
        // Draws horizontal rows YScale apart from the baseline upward while they stay inside
        // YLength, which gives six rows when YLength divides by 6, plus a vertical line at each
        // value's column.
        for (int i = 0; YScale * i < YLength; i++) {
            for (j = 0; j < arraySize; j++) {
                canvas.drawLine(XPoint + XScale * j, YPoint, XPoint + XScale * j, YPoint - YLength, paint);
            }
            canvas.drawLine(XPoint, YPoint - YScale * i, XScale * arraySize, YPoint - YScale * i, paint);
        }
    }

    public void drawXLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setAlpha(70);
        paint.setStrokeWidth(2);
        paint.setTextSize(20);
        for (int i = 0; i < XLabel.size(); i++) {
            canvas.drawText(XLabel.get(i).toString(), XPoint + XScale * i - 5, YPoint + YScale, paint);
        }
    }

    @SuppressWarnings("unused")
    public void drawTablePoint(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        int lineColor = Color.argb(200, 254, 37, 87);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(5); // 设置线条宽度
        Paint pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        int pointColor = Color.argb(255, 254, 37, 87);
        pointPaint.setColor(pointColor);
        for (int i = 1; i <= XLabel.size(); i++) {
            // Segments are drawn only while the next column lies left of XLength. With 945 px and
            // seven columns of 135, the segment after the last point is skipped, because 135 * 7
            // is not below 945.
            if (XScale * i < XLength) {
                canvas.drawLine(XPoint + (i - 1) * XScale, (float) (YPoint - YScale * (yLabel2[i - 1])), XPoint + XScale
                        * i, (float) (YPoint - YScale * (yLabel2[i])), linePaint);
            }
            canvas.drawCircle(XPoint + XScale * (i - 1), (float) (YPoint - YScale * (yLabel2[i - 1])), 7, pointPaint);
            position = i;
        }
        pointPaint.setTextSize(22);
        // position now equals the list size, so this prints the last raw value with two decimals
        // just right of the plot area, at that point's height.
        String lastNum = "" + String.format("%.2f", Double.parseDouble(String.valueOf(XLabel.get(position - 1))));
        canvas.drawText(lastNum, XLength + 10, (float) (YPoint - YScale * (yLabel2[position - 1])), pointPaint);
    }

    public void drawShadow(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int startColor = 0xffffffff;
        int fixColor = Color.argb(250, 254, 37, 87);
        paint.setAlpha(80);
        // A vertical gradient from white to the line's red, mirrored beyond its end points, fills
        // the area closed between the baseline and the line through every point.
        Shader mShader = new LinearGradient(XPoint, YLength, XPoint, XLength, new int[] {
            startColor, fixColor
        }, null, Shader.TileMode.MIRROR);
        paint.setShader(mShader);
        Path path = new Path();
        path.moveTo(XPoint, YPoint);
        for (int i = 0; i < XLabel.size(); i++) {
            path.lineTo(XPoint + XScale * i, (float) (YPoint - yLabel2[i] * YScale));
        }
        path.lineTo(XLength, YPoint);
        canvas.drawPath(path, paint);
    }
}
