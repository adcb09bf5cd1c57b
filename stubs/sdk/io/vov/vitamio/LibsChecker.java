package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the Vitamio player's LibsChecker: the stand-in player is Android's own
 * (io.vov.vitamio.widget.VideoView), so its libraries are always ready.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
