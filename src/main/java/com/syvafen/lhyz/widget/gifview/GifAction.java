package com.syvafen.lhyz.widget.gifview;

/*********************************** 
 * 
 *  用于异步加载gif的监听器 
 *  
 */  
public interface GifAction {   
           
    /**gif播放完一次了, 分析gif返回的状态 */  
    final static int RETURN_FINISH = 2;  
    /**gif未播放完, 但出现了第一帧, 分析gif返回的状态*/  
    final static int RETURN_FIRST = 1;  
    /**gif图片已被缓存*/  
    final static int RETURN_CACHE_FINISH = 3;  
    /**加载gif图片失败*/  
    final static int RETURN_ERROR = 4;  
          
    /**gif状态回调, 具体状态见上面的4个常量*/  
    public void parseReturn(int result);  
          
    /**一次播放结束，当gif为动画时*/  
    public void loopEnd();  
      
}
