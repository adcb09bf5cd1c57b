/*
 * Shows a two-button confirm dialog built on BaseDialog from the call_dialog layout. initViews
 * puts the optional title, the message and the content alignment into the layout. Each button
 * first dismisses the dialog and then runs the matching callback if one was given.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syvafen.lhyz.R;

/**
 * 通用确认对话框：标题、内容、取消和确定两个按钮，点击任一按钮后关闭</br>
 * 不传标题和内容时显示布局中的拨打电话提示
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {

	private String title;
	private String message;
	/** 内容的对齐方式 */
	private int gravity = Gravity.CENTER;

	private CancelButton cancelButton;
	private OkButton okButton;

	public CommonDialog(Context context, CancelButton cancelButton, OkButton okButton) {
		super(context, R.layout.call_dialog);
		this.cancelButton = cancelButton;
		this.okButton = okButton;
	}

	/**
	 * Chains to the first constructor, so the layout and the callbacks are set in one place.
	 */
	public CommonDialog(Context context, String title, String message, CancelButton cancelButton,
			OkButton okButton) {
		this(context, cancelButton, okButton);
		this.title = title;
		this.message = message;
	}

	/**
	 * @param gravity 内容的对齐方式，如版本更新说明靠左（Gravity.LEFT）
	 */
	public CommonDialog(Context context, String title, String message, CancelButton cancelButton,
			OkButton okButton, int gravity) {
		this(context, title, message, cancelButton, okButton);
		this.gravity = gravity;
	}

	@Override
	protected void initViews() {
		TextView titleView = (TextView) findViewById(R.id.common_dialog_title);
		TextView contentView = (TextView) findViewById(R.id.common_dialog_content);
		// A null title or message leaves the text from the layout in place.
		if (title != null) {
			titleView.setText(title);
		}
		if (message != null) {
			contentView.setText(message);
		}
		// The alignment is applied even when there is no message, so it also affects the layout's
		// default text.
		contentView.setGravity(gravity);
	}

	@Override
	protected void bindLinsenter() {
		findViewById(R.id.common_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.common_dialog_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the callback means a callback that opens another dialog or closes the
		// screen runs after this dialog is gone.
		dismiss();
		if (v.getId() == R.id.common_dialog_cancel) {
			if (cancelButton != null) {
				cancelButton.click();
			}
		} else if (v.getId() == R.id.common_dialog_confirm) {
			if (okButton != null) {
				okButton.click();
			}
		}
	}

	/**
	 * 取消按钮回调
	 */
	public interface CancelButton {
		public void click();
	}

	/**
	 * 确定按钮回调
	 */
	public interface OkButton {
		public void click();
	}
}
