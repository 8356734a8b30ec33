/*
 * Reads the metrics of the activity's default display, logs density and pixel size, and returns
 * the height divided by density.
 */
package fitScreen;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

public class ScreenInfo {
	// Returns the screen height in density-independent pixels.
	public static float GetScreenSizeType(Activity act) {

		DisplayMetrics dm = new DisplayMetrics();

		Display display = act.getWindowManager().getDefaultDisplay();

		// Fills dm; its fields must be read only after this call.
		display.getMetrics(dm);

		Log.d("screen ", "sp device md " + dm.density);
		Log.d("screen ", "sp device h " + dm.heightPixels);
		Log.d("screen ", "sp device w " + dm.widthPixels);
		// Uses float division because density is a float, so 1920 pixels at density 3.0 gives 640.
		return dm.heightPixels / dm.density;
	}

}
