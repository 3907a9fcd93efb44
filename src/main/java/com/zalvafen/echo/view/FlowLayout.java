/*
 * Places child views left to right in rows and wraps to a new row when a child would pass the
 * right edge. onMeasure first lets each child take its natural size, and onLayout then reads those
 * measured sizes to compute each child's box.
 */
package com.zalvafen.echo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvafen.echo.util.Logger2;

import java.util.logging.Logger;

public class FlowLayout extends ViewGroup {
    private static final int CHILD_SPACING = 2;
    private static final String TAG = FlowLayout.class.getName();

    public FlowLayout(Context context) {
        super(context);
    }
    
   private int maxChildWidth = 0;
    private int minHeight = 60;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // UNSPECIFIED lets each child report its natural size, which onLayout uses to decide
            // where rows wrap.
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        Logger.getLogger("test---------").info("count = "+count);
        // child positions are relative to this layout, not to its parent
        r -= l;
        l = 0;
        t = 0;
        // x tracks the right edge of the child just placed and y its bottom edge, so each box is
        // (x - width, y - height, x, y).
        int x = l;
        int y;
        int spacing = CHILD_SPACING;
        int rowIndex = 0;
        int childMeasureHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // the last child takes the height of the child before it
            if(count !=1){
            	if(i<count - 1){
            		childMeasureHeight = height;
            	}else{
            		height = childMeasureHeight;
            	}
            }
            
            x += (width + spacing);
            // Example with height 40 and spacing 2: row 0 gives bottom 42 and top 2, and row 1
            // gives bottom 84 and top 44.
            y = t + rowIndex * (height + spacing) + spacing + height;
            if (width + spacing > maxChildWidth) {
                maxChildWidth = width + spacing;
            }
            // wrap to the next row when the child passes the right edge
            if (x > r) {
                // The wrapped child starts again at the left. With r at 100 and widths of 40, the
                // third child reaches x 126, so it moves to row 1 with x 42.
                x = l + width + spacing;
                rowIndex++;
                y = t + rowIndex * (height + spacing) + spacing + height;
            }
            Logger2.log(TAG, "testlayout-> i = "+i+",left="+(x - width)+",top="+(y - height)+",right="+x+",bottom="+y);
            child.layout(x - width, y - height, x, y);
        }
    }
}
