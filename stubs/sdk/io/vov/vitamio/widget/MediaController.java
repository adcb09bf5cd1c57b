package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for the Vitamio player's MediaController: Android's MediaController (the play/pause
 * and seek bar shown over the VideoView).
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
