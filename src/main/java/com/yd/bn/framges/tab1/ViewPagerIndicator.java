package com.yd.bn.framges.tab1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.yd.bn.R;
import com.yd.bn.framges.BlankFragment_t1;
import com.yd.bn.my_center.MainAct_center2;

/**
 * A row of tab titles of equal width with a line under the selected one. Tapping tab i selects it
 * and asks the target fragment to load list i (target.ReloadList(String.valueOf(i))). When a
 * ViewPager is given, the tap also turns the pager to page i and a page turn moves the selection.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0xff666666;

    private BlankFragment_t1 target;
    private ViewPager viewPager;
    private int selected = 0;
    private int indicatorWidth;
    private int indicatorHeight;
    private boolean indicatorFullTab;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 需要自己画指示线
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        indicatorHeight = dp(3);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Builds one tab per title.
     *
     * @param tabHeightDp      height of the tab row in dp
     * @param indicatorWidthDp width of the line under the selected title in dp
     * @param titles           tab titles, in order; tab i reports String.valueOf(i)
     * @param pager            pager kept in step with the tabs, or null
     * @param indicatorFullTab true: the line spans the whole tab; false: indicatorWidthDp
     */
    public void setParams(int tabHeightDp, int indicatorWidthDp, String[] titles, ViewPager pager, boolean indicatorFullTab) {
        removeAllViews();
        this.indicatorWidth = dp(indicatorWidthDp);
        this.indicatorFullTab = indicatorFullTab;
        this.viewPager = pager;
        selected = 0;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setLayoutParams(new LayoutParams(0, dp(tabHeightDp), 1f));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct_center2.logout("点击标签" + index);
                    select(index);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    if (target != null) {
                        target.ReloadList(String.valueOf(index));
                    }
                }
            });
            addView(tab);
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }
        select(0);
    }

    public void set_target(BlankFragment_t1 target) {
        this.target = target;
    }

    private void select(int index) {
        selected = index;
        int primary = paint.getColor();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? primary : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (tab == null) {
            return;
        }
        int width = indicatorFullTab ? tab.getWidth() : Math.min(indicatorWidth, tab.getWidth());
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), paint);
    }
}
