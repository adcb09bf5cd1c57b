/*
 * Holds one public LoadItem field, with no @SerializedName mapping to "data".
 */
package com.syvafen.lhyz.logic.model.response;

import com.syvafen.lhyz.logic.model.LoadItem;

/**
 * APP 加载接口
 */
public class LoadResp extends CommonResp {
	public LoadItem loadItem;
}
