/*
 * Single-method callback that receives a GoodAppItem through onSelfClick.
 */
package com.syvafen.lhyz.ui.app;

import com.syvafen.lhyz.logic.model.GoodAppItem;

public interface LHYZOnClickInterface {
    public void onSelfClick(GoodAppItem item);
}
