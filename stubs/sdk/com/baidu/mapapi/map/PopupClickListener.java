package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupClickListener: a click on a map popup ("paopao").
 */
public interface PopupClickListener {

	void onClickedPopup(int index);
}
