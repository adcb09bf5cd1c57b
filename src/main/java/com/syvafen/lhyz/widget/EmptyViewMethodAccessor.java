/*
 * Declares two void methods, each taking one View argument.
 */
package com.syvafen.lhyz.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);

}
