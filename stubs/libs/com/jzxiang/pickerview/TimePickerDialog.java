/*
 * Stand-in for TimePickerDialog of the jzxiang pickerview library (com.jzxiang.pickerview), not
 * served by any registry here. Written from how this app calls it (Setting_tixing):
 * new TimePickerDialog.Builder().setCallBack(..)...setType(Type.HOURS_MINS)...build(), then
 * show(FragmentManager, tag) (an androidx DialogFragment).
 * The dialog has a bar in the theme colour (cancel, title, sure) and one wheel per field of the Type
 * (previous / selected / next value, tap previous or next to move; wraps around when cyclic, else stops).
 * The time starts at currentMillseconds and is kept within [minMillseconds, maxMillseconds];
 * "sure" calls onDateSet(this, chosen time in ms: the start date with the chosen fields, seconds 0).
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private String cancelText = "Cancel", sureText = "OK", titleText = "";
    private String yearText = "", monthText = "", dayText = "", hourText = "", minuteText = "";
    private boolean cyclic = true;
    private long minMs = Long.MIN_VALUE, maxMs = Long.MAX_VALUE, currentMs = System.currentTimeMillis();
    private int themeColor = 0xFF3F51B5, normalColor = 0xFF999999, selectorColor = 0xFF404040;
    private int textSize = 12;
    private Type type = Type.HOURS_MINS;
    private final Calendar cal = Calendar.getInstance();
    private LinearLayout wheels;

    public static class Builder {
        private final TimePickerDialog d = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener l) { d.callBack = l; return this; }
        public Builder setCancelStringId(String s) { d.cancelText = s; return this; }
        public Builder setSureStringId(String s) { d.sureText = s; return this; }
        public Builder setTitleStringId(String s) { d.titleText = s; return this; }
        public Builder setYearText(String s) { d.yearText = s; return this; }
        public Builder setMonthText(String s) { d.monthText = s; return this; }
        public Builder setDayText(String s) { d.dayText = s; return this; }
        public Builder setHourText(String s) { d.hourText = s; return this; }
        public Builder setMinuteText(String s) { d.minuteText = s; return this; }
        public Builder setCyclic(boolean c) { d.cyclic = c; return this; }
        public Builder setMinMillseconds(long ms) { d.minMs = ms; return this; }
        public Builder setMaxMillseconds(long ms) { d.maxMs = ms; return this; }
        public Builder setCurrentMillseconds(long ms) { d.currentMs = ms; return this; }
        public Builder setThemeColor(int c) { d.themeColor = c; return this; }
        public Builder setType(Type t) { d.type = t; return this; }
        public Builder setWheelItemTextNormalColor(int c) { d.normalColor = c; return this; }
        public Builder setWheelItemTextSelectorColor(int c) { d.selectorColor = c; return this; }
        public Builder setWheelItemTextSize(int sp) { d.textSize = sp; return this; }

        public TimePickerDialog build() { return d; }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cal.setTimeInMillis(Math.max(minMs, Math.min(maxMs, currentMs)));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(requireContext());
        bar.setBackgroundColor(themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(cancelText, 0xFFFFFFFF, 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
        TextView sure = text(sureText, 0xFFFFFFFF, 16);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) callBack.onDateSet(TimePickerDialog.this, cal.getTimeInMillis());
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(text(titleText, 0xFFFFFFFF, 16), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        wheels = new LinearLayout(requireContext());
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        refresh();
        dialog.setContentView(root);
        return dialog;
    }

    /** Rebuilds the wheels from cal: for each field the previous, selected and next value, then the label. */
    private void refresh() {
        wheels.removeAllViews();
        for (final int field : type.fields) {
            LinearLayout col = new LinearLayout(requireContext());
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER);
            for (int step = -1; step <= 1; step++) {
                Integer v = neighbour(field, step);
                TextView tv = text(v == null ? "" : String.format("%02d", field == Calendar.MONTH ? v + 1 : v),
                        step == 0 ? selectorColor : normalColor, step == 0 ? textSize + 4 : textSize);
                if (step == 0) tv.setTypeface(Typeface.DEFAULT_BOLD);
                final int s = step;
                if (step != 0 && v != null) tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { move(field, s); }
                });
                col.addView(tv);
            }
            wheels.addView(col);
            wheels.addView(text(label(field), selectorColor, textSize));
        }
    }

    /** The value one step away in the field (wrapping when cyclic), or null if none is allowed. */
    private Integer neighbour(int field, int step) {
        int v = cal.get(field) + step;
        int lo = cal.getActualMinimum(field), hi = cal.getActualMaximum(field);
        if (v < lo || v > hi) {
            if (!cyclic) return null;
            v = v < lo ? hi : lo;
        }
        Calendar c = (Calendar) cal.clone();
        c.set(field, v);
        return c.getTimeInMillis() < minMs || c.getTimeInMillis() > maxMs ? null : v;
    }

    private void move(int field, int step) {
        Integer v = neighbour(field, step);
        if (v == null) return;
        cal.set(field, v);
        refresh();
    }

    private String label(int field) {
        switch (field) {
            case Calendar.YEAR: return yearText;
            case Calendar.MONTH: return monthText;
            case Calendar.DAY_OF_MONTH: return dayText;
            case Calendar.HOUR_OF_DAY: return hourText;
            default: return minuteText;
        }
    }

    private TextView text(String s, int color, int sp) {
        TextView tv = new TextView(requireContext());
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
