/*
 * Reserves one pixel below each row that has another row after it, then paints a strip into that
 * gap. getItemOffsets and onDraw both ask isAboveAnotherRow, so the space and the line always fall
 * on the same rows.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lk.bhasha.rupa.R;

/**
 * Draws a 1px line in divider_color between the rows of a RecyclerView (none after the last row).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DIVIDER_HEIGHT = 1;
    private Paint paint;

    public DividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.divider_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isAboveAnotherRow(view, parent, state)) {
            // Only a bottom inset is set, which matches the strip onDraw paints below the child.
            outRect.set(0, 0, 0, DIVIDER_HEIGHT);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's inner width, between its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isAboveAnotherRow(child, parent, state)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts below the child's bottom margin, which is where the decoration
                // inset sits.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
            }
        }
    }

    private boolean isAboveAnotherRow(View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets no divider. With 5 items, positions 0 to 3 get one
        // and position 4 does not.
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }
}
