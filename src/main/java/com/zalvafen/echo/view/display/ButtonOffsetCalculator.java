/*
 * Shifts each point except index 1 left by the button's measured width plus half the screen width,
 * so measure() must run after layout and before computeOffset().
 */
package com.zalvafen.echo.view.display;

import android.widget.Button;

public class ButtonOffsetCalculator implements OffsetCalculator {

    private Button button;
    private int offset;

    public ButtonOffsetCalculator(Button button) {
        this.button = button;
    }

    @Override
    public void measure() {
    	offset = button.getMeasuredWidth() + ScreenMetrics.halfWidth;
    }

    @Override
    public void computeOffset(int index, int x, int y, int outxy[]) {
		
		outxy[0] = x;
		outxy[1] = y;
		
        if(index != 1){
        	outxy[0] = x - offset;
        }
    }

}
