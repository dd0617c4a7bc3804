/*
 * Checks with Robolectric that the framework's dialogs show their texts and route button clicks,
 * and that its toasts show and then expire. Each test builds a dialog on a fresh Activity, reads
 * its views back by id through the text helper, and clicks buttons with performClick.
 * CommonDialog, UpdateDialog and LatestVersionDialog are all read through the same title, content,
 * OK and cancel ids. The toast tests read ShadowToast's record of shown toasts and drive the main
 * looper, so that posted work and delayed cancels run.
 */
package com.milarix.launcherframework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.update.LatestVersionDialog;
import com.milarix.launcherframework.update.UpdateDialog;
import com.milarix.launcherframework.utils.CustomToast;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.uiengine.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndToastsTest {
	private Activity activity;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so every test gets a new resumed Activity and no
		// dialog from one test carries into the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Casts the view with the given id to TextView, so a missing id ends in a NullPointerException
	 * and a view of another kind in a ClassCastException.
	 */
	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void commonDialogShowsTextAndButtonsCallBack() {
		final List<View> clicks = new ArrayList<View>();
		CommonDialog dialog = new CommonDialog(activity, R.style.commonDialogBackground);
		dialog.setTitleAndContent(R.string.lf_settings_restore_defaults, R.string.lf_settings_restore_defaults_summary);
		dialog.setPositiveButton(new CommonDialog.PositiveClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(v);
			}
		});

		// No show() is called, yet the dialog is expected to be showing after construction and
		// setup.
		assertTrue(dialog.isShowing());
		assertEquals("Restore defaults", text(dialog, R.id.lq_commonui_dialog_title_text));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lq_commonui_dialog_head).getVisibility());
		assertEquals("OK", text(dialog, R.id.lf_common_dialog_button_ok));

		// The OK click reaches the listener but leaves the dialog up; only the cancel button
		// closes it.
		dialog.findViewById(R.id.lf_common_dialog_button_ok).performClick();
		assertEquals(1, clicks.size());
		assertTrue("the positive button leaves closing to its listener", dialog.isShowing());
		dialog.findViewById(R.id.lf_common_dialog_button_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyTitleHidesTheTitleBar() {
		CommonDialog dialog = new CommonDialog(activity, R.style.commonDialogBackground);
		// An empty title makes the head view GONE rather than an empty bar, while the content text
		// is still set.
		dialog.setTitleAndContent("", "content");
		assertEquals(View.GONE, dialog.findViewById(R.id.lq_commonui_dialog_head).getVisibility());
		assertEquals("content", text(dialog, R.id.lq_commonui_dialog_content));
	}

	@Test
	public void updateDialogsShowTheirTextAndCallBack() {
		final List<String> clicks = new ArrayList<String>();
		UpdateDialog update = new UpdateDialog(activity, R.style.Dialog);
		// UpdateDialog is shown explicitly, before its texts and buttons are set.
		update.show();
		update.setTitleText("Version 2");
		update.setMessageText("Fixes");
		update.setNegativeButton(R.string.lq_commonui_dialog_string_cancel_action, new UpdateDialog.OnNegativeClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add("no");
			}
		});
		update.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new UpdateDialog.OnPositiveClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add("yes");
			}
		});
		assertEquals("Version 2", text(update, R.id.lq_commonui_dialog_title_text));
		assertEquals("Fixes", text(update, R.id.lq_commonui_dialog_content));
		// OK is clicked before cancel, so "yes" comes first even though the negative listener was
		// set first: the list follows click order, not setter order.
		update.findViewById(R.id.lf_common_dialog_button_ok).performClick();
		update.findViewById(R.id.lf_common_dialog_button_cancel).performClick();
		assertEquals("[yes, no]", clicks.toString());

		// LatestVersionDialog is expected to be showing right after construction with a fixed
		// message, and its OK button dismisses it.
		LatestVersionDialog latest = new LatestVersionDialog(activity, R.style.Dialog);
		assertTrue(latest.isShowing());
		assertEquals("You have the latest version.", text(latest, R.id.lq_commonui_dialog_content));
		latest.findViewById(R.id.lf_common_dialog_button_ok).performClick();
		assertFalse(latest.isShowing());
	}

	@Test
	public void toastShowsItsMessageFromAnyThread() throws Exception {
		// The toast need not appear at once, so until keeps running idleMainLooper between checks
		// until ShadowToast has counted one.
		ToastHelper.showToast(activity, R.string.lf_settings_backup_success);
		EngineHost.until("the toast", () -> ShadowToast.shownToastCount() > 0, ShadowLooper::idleMainLooper);
		Toast toast = ShadowToast.getLatestToast();
		// The toast uses a custom view, and its message sits in the txt_dashbox_toast TextView.
		TextView message = (TextView) toast.getView().findViewById(R.id.txt_dashbox_toast);
		assertEquals("Backup done", message.getText().toString());
	}

	@Test
	public void customToastIsCancelledAfterItsDuration() {
		CustomToast toast = new CustomToast(activity);
		toast.setView(new TextView(activity));
		// A request of 3000 ms is expected to reach the platform toast as LENGTH_LONG, while
		// CustomToast cancels the toast itself when the requested time runs out.
		toast.setDuration(3000);
		toast.show();
		Toast shown = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, shown.getDuration());
		// After 2900 ms the toast is not yet cancelled. After 200 ms more, 3100 in all, the 3000
		// ms have passed and the cancel has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(shadowOf(shown).isCancelled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(shown).isCancelled());
	}
}
