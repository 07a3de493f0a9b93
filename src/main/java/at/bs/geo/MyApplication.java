/*
 * Application subclass that runs an empty singleton hook for subclasses, then replaces the
 * MONOSPACE typeface with the bundled titlefont.ttf.
 */
package at.bs.geo;

import android.support.multidex.MultiDexApplication;

import at.bs.geo.util.FontsOverride;

public class MyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		initSingletons();
		overrideFonts();
	}

	protected void initSingletons()
	{
	}


	protected void overrideFonts() {
		FontsOverride.setDefaultFont(this, "MONOSPACE", "titlefont.ttf");
	}
}
