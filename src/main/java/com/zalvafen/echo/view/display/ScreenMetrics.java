/*
 * Caches the default display's pixel width, height and half width in static fields; load() must
 * run before anything reads them, since until then they stay 0.
 */
package com.zalvafen.echo.view.display;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {

	public static int screenWidth;
	
	public static int screenHeight;
	
	public static int halfWidth;
	
	public static void load(Activity activity){
		
		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);

		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;
		
		halfWidth = screenWidth / 2;
		
	}

}
