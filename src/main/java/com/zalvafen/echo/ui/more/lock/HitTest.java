/*
 * Tests whether point (x2, y2) lies strictly inside the circle of the given radius centred on (x1,
 * y1).
 */
package com.zalvafen.echo.ui.more.lock;

public class HitTest {
	
	public static boolean isWithinRadius(float x1,float y1,float distance,float x2 ,float y2){
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2) * (y1-y2)) < distance;
	}
	
}
