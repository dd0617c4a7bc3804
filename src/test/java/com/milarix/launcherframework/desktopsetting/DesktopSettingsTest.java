/*
 * Tests the framework's desktop settings base class through a minimal subclass, together with the
 * enter-drawer transition chooser. The settings screen shows the current transition in
 * effectHintView, and delivering a result with a list position stores it in LauncherConfig and
 * updates the hint. The chooser reads the GL surface width from Gdx.graphics, so surfaceOf480
 * installs a proxy before the chooser is built, and tearDown clears it.
 */
package com.milarix.launcherframework.desktopsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.utils.TransitionLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DesktopSettingsTest {

	/** A settings screen of the kind the launcher builds on LFDesktopSettingActivity. */
	public static class SettingsScreen extends LFDesktopSettingActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, which fills this hint with the current effect during
			// creation.
			effectHintView = new TextView(this);
			super.onCreate(savedInstanceState);
		}

		/**
		 * Calls the protected onActivityResult with RESULT_OK, handing in what the chooser would
		 * return.
		 */
		void deliver(int requestCode, Intent data) {
			onActivityResult(requestCode, RESULT_OK, data);
		}

		/**
		 * The four id hooks return 0; the checks here touch only the transition list and the hint.
		 */
		@Override
		protected int getEffectIds() {
			return 0;
		}

		@Override
		protected int getDefaultEffectId() {
			return 0;
		}

		@Override
		protected int getAnimationId() {
			return 0;
		}

		@Override
		protected int getNatureEffectId() {
			return 0;
		}
	}

	@After
	public void tearDown() {
		// Gdx.graphics is static, so clearing it keeps the proxy from reaching other tests in the
		// same run.
		Gdx.graphics = null;
	}

	/** The GL surface's size is all the chooser asks the engine for. */
	private static void surfaceOf480() {
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only getWidth answers, with 480; any other method gets null, which
						// throws when unboxed for a primitive return type, so the chooser may call
						// nothing else.
						return method.getName().equals("getWidth") ? 480 : null;
					}
				});
	}

	@Test
	public void settingsScreenListsTransitionsAndSavesTheChoice() {
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
		ArrayList<TransitionLoader.TransitionModel> transitions = TransitionLoader.loadTransitions(screen);
		assertEquals(7, transitions.size());
		assertEquals("Current: Emerge", screen.effectHintView.getText().toString());

		// The position 2 in the result becomes the stored enter-drawer animation and the hint's
		// new text.
		screen.deliver(105, new Intent().putExtra("animation_list_position", 2));

		assertEquals(2, LauncherConfig.getEnterDrawerAnimation(screen));
		assertEquals("Current: Page turning", screen.effectHintView.getText().toString());
	}

	@Test
	public void chooserReturnsTheChosenItem() {
		surfaceOf480();
		// The proxy must be installed before the chooser is built, since creation reads the
		// surface width.
		Activity chooser = Robolectric.buildActivity(LFChooseEnterDrawerTransitionActivity.class).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lf_settings_choose_enterdrawer_dialog_list);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Kaleidoscope", ((TextView) list.getAdapter().getView(3, null, list)
				.findViewById(R.id.lf_settings_list_dialog_checkbox)).getText().toString());

		// Position 3 reaches the list's click listener; the chooser returns it in the result and
		// finishes.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

		ShadowActivity shadow = shadowOf(chooser);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(3, shadow.getResultIntent().getIntExtra("animation_list_position", -1));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void chooserCancelReturnsNothing() {
		surfaceOf480();
		Activity chooser = Robolectric.buildActivity(LFChooseEnterDrawerTransitionActivity.class).setup().get();
		// Cancel leaves RESULT_CANCELED as the result and finishes the chooser.
		chooser.findViewById(R.id.lf_settings_choose_enterdrawer_transition_dialog_button_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
	}
}
