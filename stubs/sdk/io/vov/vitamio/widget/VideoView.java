package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the Vitamio player's VideoView: Android's VideoView, which already has every
 * member the app calls.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
