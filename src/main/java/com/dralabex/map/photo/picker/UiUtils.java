/*
 * Caches screen size and density in static fields and converts design values to pixels. init must
 * run first; before it, every conversion returns 0, or 1 for an input of 1.
 */
package com.dralabex.map.photo.picker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class UiUtils {
	
	public static int sScreenW = 0;
	public static int sScreenH = 0;
	public static float sDensity = 0;

	public static int sRelativeScreenW = 720;
	public static int sRelativeScreenH = 1280;

	private UiUtils() {
	}
	
	public static void init(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		sScreenH = display.getHeight();
		sScreenW = display.getWidth();
		sDensity = dm.density;
	}
	
	/**
	 * Scales against a 720-pixel-wide design, e.g. 10 on a 1080-wide screen gives 1080*10/720 =
	 * 15. An input of 1 never rounds to 0.
	 */
	public static int getRealPixel2(int orignValue) {
		int res = sScreenW * orignValue / sRelativeScreenW;
		if(orignValue == 1 && res == 0) {
			res = 1;
		}
		return res;
	}

	/**
	 * Halves density times value, e.g. 10 at density 3.0 gives 15.
	 */
	public static int getRealPixel(int orignValue) {
		int res = (int)(sDensity * orignValue/2.0);
		if(orignValue == 1 && res == 0) {
			res = 1;
		}
		return res;
	}
	
	public static int getScreenW() {
		return sScreenW;
	}
	
	public static int getScreenH() {
		return sScreenH;
	}
	

	
}
