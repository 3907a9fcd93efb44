/*
 * Mutable grid point with coordinates, a state taken from the three MODE constants, and an index.
 */
package com.zalvafen.echo.ui.more.lock;

public class Point {

	public static int MODE_NORMAL = 0x00;
	public static int MODE_SELECTED = 0x01;
	public static int MODE_ERROR = 0x02;

	public float x;
	public float y;

	public int state = 0;

	public int index = 0;

	public Point() {

	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
