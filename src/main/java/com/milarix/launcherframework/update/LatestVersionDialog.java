package com.milarix.launcherframework.update;

import android.content.Context;
import android.view.View;

import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.dialog.CommonDialog;

/**
 * Dialog telling that the installed version is the latest one, on the common dialog's layout.
 */
public class LatestVersionDialog extends CommonDialog {

	public LatestVersionDialog(Context context, int theme) {
		super(context, theme);
		setTitleAndContent(R.string.dialog_string_update_title, R.string.dialog_string_noupdate_content);
		setPositiveButton(new PositiveClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
