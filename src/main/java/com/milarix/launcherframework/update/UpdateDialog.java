package com.milarix.launcherframework.update;

import android.content.Context;
import android.widget.TextView;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.dialog.CommonDialog;

/**
 * Dialog offering a new version: a title, a message and a positive and a negative button, on the
 * common dialog's layout.
 */
public class UpdateDialog extends CommonDialog {

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.lq_commonui_dialog_title_text)).setText(title);
	}

	public void setMessageText(String message) {
		((TextView) findViewById(R.id.lq_commonui_dialog_content)).setText(message);
	}

	public void setNegativeButton(int textId, OnNegativeClickListener listener) {
		setNegativeButton(getContext().getString(textId), listener);
	}

	public interface OnPositiveClickListener extends PositiveClickListener {
	}

	public interface OnNegativeClickListener extends NegativeClickListener {
	}
}
