/*
 * Checks IconCache end to end on an installed Mail app. The cache first gives the app's label. A
 * theme zip with one icon then replaces the current theme, and the test steps the engine until the
 * theme change is idle. The first getIcon call returns the default icon and later hands the themed
 * texture to the listener. That same texture then comes back from the cache without a listener,
 * and once the component is removed the default icon returns.
 */
package com.android.launcher.sdk10;

import static com.milarix.launcher.LauncherHost.installApp;
import static com.milarix.engine.framework.ThemeFiles.png;
import static com.milarix.engine.framework.ThemeFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.graphics.UITexture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class IconCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Made inside the test and disposed in tearDown, so tearDown depends on the test having built
	 * it.
	 */
	private ModelHost host;
	private Texture ready;
	/**
	 * Both are written by the listener: ready holds the texture it was handed and overlay its
	 * preloaded flag. The test polls ready until it is non-null.
	 */
	private boolean overlay;

	@After
	public void tearDown() {
		host.tearDown();
	}

	@Test
	public void iconCacheGivesTitleAndThemedIconAndForgetsARemovedApp() throws Exception {
		host = new ModelHost();
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		IconCache cache = host.app.getIconCache();
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(mail);
		assertEquals("Mail", cache.getLabel(host.app.getPackageManager().resolveActivity(intent, 0)));

		// The zip's single png sits at a path built from the Inbox component in lower case with
		// dots as underscores, icon/com_example_mail_inbox.png. The test expects this entry to
		// theme Mail's icon.
		ResourceManager.getInstance().replaceTheme(ThemeLoader.loadTheme(host.app.getPackageName(),
				zip(folder.getRoot(), "icons.zip", "icon/com_example_mail_inbox.png", png(Color.MAGENTA)), false));
		// the theme change, posted to the GL thread, empties the cache first
		host.engine.frames(1);
		host.engine.until("the theme change", ThemeChangeNotifier::isThemeChangeIdle);
		Texture first = cache.getIcon(intent, new TextureLoadListener() {
			@Override
			public void onTextureReady(boolean preloaded, Texture texture) {
				// as an icon view does, the listener holds the texture it shows
				((UITexture) texture).retain();
				overlay = preloaded;
				ready = texture;
			}
		});
		// The themed icon is not ready yet, so this call returns the default icon and the real one
		// arrives later through the listener.
		assertTrue(IconManager.getInstance().isDefaultIcon(first));
		host.engine.until("the themed icon", () -> ready != null);
		assertFalse(IconManager.getInstance().isDefaultIcon(ready));
		assertTrue(overlay);
		// Once cached, a call with a null listener returns the very texture the listener received.
		assertSame(ready, cache.getIcon(intent, null));

		// After the component is removed, the cache falls back to the default icon.
		cache.removeComponent(mail);
		assertTrue(IconManager.getInstance().isDefaultIcon(cache.getIcon(intent, null)));
	}
}
