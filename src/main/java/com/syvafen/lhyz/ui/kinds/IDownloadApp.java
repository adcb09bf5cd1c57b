/*
 * Callback for starting an app download from an item view, overloaded for traffic and other
 * screens.
 */
package com.syvafen.lhyz.ui.kinds;

import com.syvafen.lhyz.ui.traffic.SeeTrafficAppLoadView;

public interface IDownloadApp {

	public void downloadItemCallback(SeeTrafficAppLoadView seeTrafficAppLoadView);


	/**
	 * 其他界面点击下载
	 */
	public void downloadItemCallback(OtherAppLoadView otherAppLoadView);
}
