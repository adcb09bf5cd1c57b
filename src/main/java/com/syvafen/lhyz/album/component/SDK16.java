/*
 * Runs a Runnable on the view's next animation frame, using API 16.
 */
package com.syvafen.lhyz.album.component;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
