package com.syvafen.lhyz.logic.initialize;

import android.content.Context;

/**
 * 初始化Manager接口
 */
public interface IInitManager {
	/**
	 * 初始化客户端
	 * 
	 * @param context
	 */
	public void initClient(Context context);

}
