/*
 * Keeps at most one ProgressDialog, held in a static field. Each show call first dismisses and
 * clears the previous dialog, then builds a new one unless the owning Activity is finishing. The
 * three public show methods differ only in whether Back cancels the dialog and whether cancelling
 * sets the static isUploadCancel flag. Touching outside never cancels.
 */
package com.syvafen.lhyz.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 功能：进度框</br>
 * 同一时间只显示一个进度框，新的会先关闭旧的
 */
public class ProgressUtil {

	/**
	 * 上传进度框是否被用户取消（FileUploadManager 据此中止上传）
	 */
	public static boolean isUploadCancel = false;

	private static ProgressDialog progressDialog = null;

	/**
	 * 显示可按返回键取消的进度框
	 */
	public static void showProgressDialog(Context context, String message) {
		show(context, message, true, null);
	}

	/**
	 * 显示不可取消的进度框
	 */
	public static void showProgressDialogNCancelable(Context context, String message) {
		show(context, message, false, null);
	}

	/**
	 * 显示上传进度框，取消时置 isUploadCancel 为 true
	 */
	public static void showUploadProgressDialog(Context context, String message) {
		show(context, message, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isUploadCancel = true;
			}
		});
	}

	/**
	 * 关闭进度框
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属界面已关闭
				LogX.getInstance().e("===ProgressUtil===", e.toString());
			}
			// The field is cleared even when dismiss throws, so a later call never retries a
			// dialog whose window is gone.
			progressDialog = null;
		}
	}

	private static void show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dismissProgressDialog();
		// Returning here leaves progressDialog null, so the next dismiss call does nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}
}
