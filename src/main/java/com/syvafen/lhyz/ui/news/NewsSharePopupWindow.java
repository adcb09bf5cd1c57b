/*
 * A popup with three share options and a cancel view, all using the one click listener passed in,
 * so the caller tells them apart by view id. The constructor order matters: the popup is set up
 * first, initViews then finds the children in the superclass's view, and bindLisener attaches the
 * listener, which must already be stored.
 */
package com.syvafen.lhyz.ui.news;

import android.content.Context;
import android.view.View;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.widget.MyPopupWindow;

public class NewsSharePopupWindow extends MyPopupWindow {

    private View.OnClickListener listener;

    private View weixinLayout;

    private View pengyouLayout;

    private View sinaLayout;

    private View cancelView;


    public NewsSharePopupWindow(Context mContext, int layout, View.OnClickListener listener) {
        super(mContext, layout);
        // Stored before bindLisener runs, since that method reads this field.
        this.listener = listener;
        initPopupWindow();
        initViews();
        bindLisener();
    }

    @Override
    public void initViews() {
        weixinLayout = view.findViewById(R.id.news_share_weixin_layout);
        pengyouLayout = view.findViewById(R.id.news_share_pengyou_layout);
        sinaLayout = view.findViewById(R.id.news_share_sina_layout);
        cancelView = view.findViewById(R.id.news_share_cancel_textview);
    }

    @Override
    public void bindLisener() {
        weixinLayout.setOnClickListener(listener);
        pengyouLayout.setOnClickListener(listener);
        sinaLayout.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
    }
}
