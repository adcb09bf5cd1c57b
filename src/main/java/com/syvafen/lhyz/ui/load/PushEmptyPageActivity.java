/*
 * Finishes as soon as its layout is set, so it opens and closes at once whenever it is started.
 */
package com.syvafen.lhyz.ui.load;

import android.app.Activity;
import android.os.Bundle;

import com.syvafen.lhyz.R;

/**
 * 推送使用的空页面，创建后立即销毁
 */
public class PushEmptyPageActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lhyz_empty_page_layout);
        
        //立刻销毁
        finish();
    }
}
