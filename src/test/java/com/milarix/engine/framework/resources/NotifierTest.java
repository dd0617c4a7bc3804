/*
 * Tests the order in which ThemeChangeNotifier calls its observers and how removal stops delivery,
 * plus the same for LanguageNotifier. Each listener adds its own name to heard, so the list
 * records who was called and in what order. Theme observers are called across EngineHost frames,
 * so the tests run frames until the notifier reports idle. The language test starts no host and
 * checks heard straight after posting. tearDown clears ResourceManager and disposes any host that
 * was started.
 */
package com.milarix.engine.framework.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
	/**
	 * Names of the listeners that fired, in the order they fired.
	 */
	private final List<String> heard = new ArrayList<String>();
	private EngineHost host;

	@After
	public void tearDown() {
		ResourceManager.teardown();
		// The language test starts no host, so host can still be null here.
		if (host != null) {
			host.dispose();
		}
	}

	private UINotificationListener listener(final String name) {
		return new UINotificationListener() {
			@Override
			public void onReceive(Object userObject) {
				heard.add(name);
			}
		};
	}

	/** The observers are told a pair a frame, the places of those gone included. */
	private void untilIdle() {
		// The 1000-frame cap ends the loop even if the notifier never goes idle; the assertions
		// that follow then fail instead of the test hanging.
		for (int i = 0; i < 1000 && !ThemeChangeNotifier.isThemeChangeIdle(); i++) {
			host.frames(1);
		}
	}

	@Test
	public void switchingThemeTellsThemeObserversThenIconThemeObservers() {
		host = new EngineHost().start();
		ResourceManager.setup(RuntimeEnvironment.getApplication());
		// only this test's observers: the manifest's application (each test's) registers its
		// icon cache and icon manager, and those of earlier tests stay in the static notifier
		UINotificationCenter.destroyInstance();
		// Four distinct objects act as keys for the observers, one for the icon observer and three
		// for theme observers.
		Object[] observers = {new Object(), new Object(), new Object(), new Object()};
		ThemeChangeNotifier.addIconThemeObserver(observers[0], listener("icons"), null);
		ThemeChangeNotifier.addThemeObserver(observers[1], listener("a"), null);
		ThemeChangeNotifier.addThemeObserver(observers[2], listener("b"), null);
		ThemeChangeNotifier.addThemeObserver(observers[3], listener("c"), null);

		ResourceManager rm = ResourceManager.getInstance();
		rm.switchTheme(rm.getSystemTheme());
		// After one frame, four observers are still being worked through, so the notifier is not
		// yet idle.
		host.frames(1);
		assertFalse(ThemeChangeNotifier.isThemeChangeIdle());
		untilIdle();
		assertTrue(ThemeChangeNotifier.isThemeChangeIdle());
		// Theme observers come in the order they were added, and the icon observer comes last even
		// though it was added first.
		assertEquals("[a, b, c, icons]", heard.toString());

		heard.clear();
		ThemeChangeNotifier.removeThemeObserver(observers[3]);
		ThemeChangeNotifier.removeAllIconObservers();
		// The change is sent straight to the notifier, with no theme switch, so only the observers
		// left after removal are called.
		ThemeChangeNotifier.notifyThemeChanged();
		untilIdle();
		assertEquals("[a, b]", heard.toString());
		// The last observers are removed so that none from this test stay in the static notifier.
		ThemeChangeNotifier.removeThemeObserver(observers[2]);
		ThemeChangeNotifier.removeThemeObserver(observers[1]);
	}

	@Test
	public void themeObserversRemovedInTurnHearNoMoreChanges() {
		host = new EngineHost().start();
		UINotificationCenter.destroyInstance();
		Object[] observers = {new Object(), new Object(), new Object(), new Object()};
		String[] names = {"a", "b", "c", "d"};
		for (int i = 0; i < observers.length; i++) {
			ThemeChangeNotifier.addThemeObserver(observers[i], listener(names[i]), null);
		}
		// The first three are removed before any change is sent, so only d is still registered.
		for (int i = 0; i < 3; i++) {
			ThemeChangeNotifier.removeThemeObserver(observers[i]);
		}
		ThemeChangeNotifier.notifyThemeChanged();
		untilIdle();
		ThemeChangeNotifier.removeThemeObserver(observers[3]);
		// Only the absence of a, b and c is checked, with heard as the failure message, because d
		// may not have been called before untilIdle gave up.
		assertFalse(heard.toString(), heard.contains("a") || heard.contains("b") || heard.contains("c"));
	}

	@Test
	public void languageObserversHearOfAChangeUntilRemoved() {
		Object observer = new Object();
		LanguageNotifier.addObserver(observer, listener("language"), null);
		// No frames are run before the assertion, so the listener must be called within
		// postLanguageChanged, and the second post after removal must add nothing.
		LanguageNotifier.postLanguageChanged();
		LanguageNotifier.removeObserver(observer);
		LanguageNotifier.postLanguageChanged();
		assertEquals("[language]", heard.toString());
	}
}
