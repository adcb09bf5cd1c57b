/*
 * A single callback asking for a redraw, which returns an int.
 */
package com.syvafen.lhyz.widget.gifview;

public interface GifReDraw {
	/**
	 * 重画回调
	 */
	public int reDraw();
}
