/*
 * Three GIF display modes: wait for full decoding, show each frame as it decodes, or cover. Each
 * has a fixed int code, 0 to 2.
 */
package com.syvafen.lhyz.widget.gifview;

/***********************  
 *   
 * 播放类型  
 *
 */  
public enum GifImageType {  
      
    /**等待完全解析完再显示*/  
    WAIT_FINISH (0),  
    /**解析一帧显示一帧*/  
    SYNC_DECODER (1),  
    /**以覆盖的方式解析*/  
    COVER (2);  
    
    final int nativeInt;  
      
    GifImageType (int i){  
        nativeInt = i;  
    }  
      
}
