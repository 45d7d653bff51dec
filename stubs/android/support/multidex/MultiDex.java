/*
 * Stand-in for android.support.multidex.MultiDex (support multidex library). A JVM class path has
 * no secondary dex files to load, so install() has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
