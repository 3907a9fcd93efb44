/*
 * Shrinks the text size of this TextView until the current text fits on one line within the view's
 * width, and re-runs on every text change and every width change. init saves the text size set at
 * construction as maxTextSize and copies the view's Paint, so trial measurements don't touch the
 * paint used for drawing. fitText always starts from that saved ceiling.
 */
package com.zalvafen.echo.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView
{
    private Paint paint;
    private float maxTextSize;
    private float minTextSize;

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    private void init()
    {
        paint = new Paint();
        paint.set(this.getPaint());
        maxTextSize = this.getTextSize();
    } 

    private void fitText(String text, int maxWidth)
    {
    	if (maxWidth <= 0) {
            return;
        }
    	
        // Example: width 300 with paddings 10 and 10 gives 280, and the loop lowers size one pixel
        // at a time until the text measures at most 280 px or minTextSize is reached.
        int targetWidth  = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
        float size = maxTextSize;
        do
        {
            paint.setTextSize(size);
            if (size > minTextSize && paint.measureText(text) > targetWidth)
                size--;
            else
            {
                if(size <= minTextSize){
                    size = minTextSize;
                }
                
                break;
            }
        }
        while(true);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);
        fitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (w != oldw)
            fitText(this.getText().toString(), w);     
    }
}
