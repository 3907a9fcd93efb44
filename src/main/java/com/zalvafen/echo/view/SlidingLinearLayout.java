/*
 * LinearLayout whose touch interception returns whatever the base LinearLayout decides, so
 * dispatch of touches to its children is unchanged.
 */
package com.zalvafen.echo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout
{
    public SlidingLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return super.onInterceptTouchEvent(event);
    }
}
