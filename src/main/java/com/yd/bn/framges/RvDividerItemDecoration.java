/*
 * Draws a thin divider between the rows of a RecyclerView. getItemOffsets reserves dividerSize
 * pixels after each row except the last, and onDraw paints a light-grey rectangle into exactly
 * that gap. Both methods use the same isLast and isVertical checks, so a row never gets a line
 * without its gap, or a gap without its line. The line sits below the row or to its right,
 * depending on orientation.
 */
package com.yd.bn.framges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin light-grey line between rows: below each row for a vertical list (orientation 1), to the
 * right of each row for a horizontal one (orientation 0). No line after the last row.
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared only against LinearLayoutManager.HORIZONTAL, so any other value lays the divider
     * out vertically.
     */
    private final int orientation;
    /**
     * Thickness in pixels, shared by the offset and the drawn rectangle so the line fills the
     * reserved gap exactly.
     */
    private final int dividerSize;
    private final Paint paint;

    public RvDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // 半个dp，至少1像素
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round rounds half up, so density 3 gives round(1.5) = 2 px and density 1 gives
        // round(0.5) = 1 px, while density 0.75 gives round(0.375) = 0, which the max raises to 1.
        this.dividerSize = Math.max(1, Math.round(density * 0.5f));
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Opaque light grey: the alpha byte is ff, so rows beneath do not show through.
        this.paint.setColor(0xffdddddd);
        this.paint.setStyle(Paint.Style.FILL);
    }

    private boolean isVertical() {
        return orientation != LinearLayoutManager.HORIZONTAL;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A missing adapter or an unknown position, as for a view that is being removed, also
        // counts as last, so such a view gets neither a gap nor a line.
        return adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row gets a zero inset so the list ends flush, with no trailing gap.
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (isVertical()) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (isVertical()) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // The bottom margin and the current translation are added so the line starts right
                // under the visible edge of the row and follows it while the row is animating.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line spans the parent's width inside its padding, not just the child's
                // width.
                c.drawRect(left, top, right, top + dividerSize, paint);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                // The horizontal case mirrors the vertical one: it uses the right edge, right
                // margin and X translation, and spans the parent's padded height.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + dividerSize, bottom, paint);
            }
        }
    }
}
