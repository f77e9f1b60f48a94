/*
 * Copies the context's display metrics into a BeanScreen.
 */
package org.teldanix.jalnorio.log;

import android.content.Context;
import android.util.DisplayMetrics;

public class InfoScreen {

	public static BeanScreen getScreen(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		
		// Colour depth is filled with densityDpi, the screen density, not a bit depth.
		BeanScreen screen = new BeanScreen().setColorDepth(dm.densityDpi).
				setHeight(dm.heightPixels).setWidth(dm.widthPixels);
		return screen;
	}
	
}
