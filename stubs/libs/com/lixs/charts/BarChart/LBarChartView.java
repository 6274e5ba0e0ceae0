/*
 * Stand-in for LBarChartView of the LChart library (com.lixs.charts), which no registry here serves.
 * Written from how this app calls it (Activity_data_statics): built from a layout
 * (Context, AttributeSet) and fed with setDatas(values, labels, animate).
 * Draws one bar per value, scaled to the largest value, its value above it and its label below;
 * with animate the bars grow from zero.
 */
package com.lixs.charts.BarChart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LBarChartView extends View {
    private final List<Double> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;

    public LBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFF3F88C5);
        textPaint.setColor(0xFF606060);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** Copies both lists (the caller refills its own lists later). */
    public void setDatas(List<Double> datas, List<String> descriptions, boolean isAnimation) {
        values.clear();
        values.addAll(datas);
        labels.clear();
        labels.addAll(descriptions);
        if (isAnimation) {
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    progress = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            anim.start();
        } else {
            progress = 1f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = values.size();
        if (n == 0) return;
        float text = textPaint.getTextSize();
        float left = getPaddingLeft(), top = getPaddingTop() + text * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - text * 1.8f;
        float slot = (getWidth() - getPaddingRight() - left) / n;
        double max = 0;
        for (Double v : values) if (v != null && v > max) max = v;
        if (max <= 0) max = 1;
        for (int i = 0; i < n; i++) {
            double v = values.get(i) == null ? 0 : values.get(i);
            float cx = left + slot * (i + 0.5f);
            float barTop = bottom - (float) (v / max) * (bottom - top) * progress;
            canvas.drawRect(cx - slot * 0.3f, barTop, cx + slot * 0.3f, bottom, barPaint);
            String shown = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
            canvas.drawText(shown, cx, barTop - text * 0.4f, textPaint);
            if (i < labels.size() && labels.get(i) != null) canvas.drawText(labels.get(i), cx, bottom + text * 1.4f, textPaint);
        }
    }
}
