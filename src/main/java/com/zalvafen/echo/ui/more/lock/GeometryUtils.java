/*
 * Static helpers for planar geometry: the Euclidean distance between two points, and an atan2
 * angle in degrees.
 */
package com.zalvafen.echo.ui.more.lock;

public class GeometryUtils {

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	public static double angle(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

}
