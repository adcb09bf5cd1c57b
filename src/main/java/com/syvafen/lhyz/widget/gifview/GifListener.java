/*
 * A listener told when GIF parsing ends and given a frame count. The constants 1, 2 and 3 are
 * declared alongside gifEnd.
 */
package com.syvafen.lhyz.widget.gifview;

/***************************  
 * 获取gif完成动作的监听器  
 *  
 */  
public interface GifListener {  
    final static int LOOP_ONLY =1;
    final static int FRAME_COUNT_ONLY =2;
    final static int LOOP_AND_FRAME_COUNT =3;
    /*** gif解析是否结束 */  
    public void gifEnd(int type);  
    public void frameCount(int frameCount);
} ;
