/*
 * Opens the platform date picker at the given date with a fixed title, and reports the chosen date
 * through the passed listener.
 */
package com.syvafen.lhyz.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 功能：日期选择框</br>
 */
public class MyDatePickDialog extends DatePickerDialog {

	/**
	 * @param monthOfYear 月份从 0 开始
	 */
	public MyDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle("选择日期");
	}
}
