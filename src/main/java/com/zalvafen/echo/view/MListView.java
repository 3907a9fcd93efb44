/*
 * ListView that always asks for the largest height its parent allows, so it can report the full
 * height of its rows.
 */
package com.zalvafen.echo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MListView extends ListView{

	public MListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MListView(Context context) {
        super(context);
    }

    /**
     * 以不受限的高度(AT_MOST)测量，使ListView展开显示全部条目
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining 30
        // bits, and shifting right by 2 gives the largest such value.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
