/*
 * Contract for measuring once, then writing an adjusted x and y into outxy.
 */
package com.zalvafen.echo.view.display;

public interface OffsetCalculator {

    void measure();

    void computeOffset(int i, int i2, int i3, int[] outxy);

}
