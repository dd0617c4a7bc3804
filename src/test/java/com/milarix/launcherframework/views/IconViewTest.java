/*
 * Checks LauncherIconView as the launcher builds it: a themed app icon with its title, click
 * effect and unread signs, and a hotseat placeholder that takes up a texture made before it. The
 * first test installs an app, loads a theme zip with an icon for that app's component and waits
 * for the theme change to settle. Only then does it load the sign config and build the view. The
 * two helpers look only at a view's direct children: one finds a visible label with a given text,
 * the other counts visible textured sprites that are not labels.
 */
package com.milarix.launcherframework.views;

import static com.milarix.launcher.LauncherHost.installApp;
import static com.milarix.engine.framework.ThemeFiles.png;
import static com.milarix.engine.framework.ThemeFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.ModelHost;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.notification.NotificationNotifier;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.launcherframework.views.iconsign.UnreadDotSignView;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class IconViewTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ModelHost host;

	@After
	public void tearDown() {
		host.tearDown();
	}

	/**
	 * Returns the text when a visible direct child label shows it, or null otherwise, so a test
	 * can use assertNotNull or compare with null.
	 */
	private static String visibleText(UINode node, String text) {
		for (UINode child : node.getChildren()) {
			if (child instanceof UITextLabelTTF && child.isVisible() && text.equals(((UITextLabelTTF) child).getString())) {
				return text;
			}
		}
		return null;
	}

	/**
	 * Labels are left out even where they are sprites, so the count covers only pictures such as
	 * the icon and the sign.
	 */
	private static int drawnSprites(UINode node) {
		int count = 0;
		for (UINode child : node.getChildren()) {
			if (child instanceof UISprite && !(child instanceof UITextLabelTTF) && child.isVisible() && ((UISprite) child).getTexture() != null) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void appIconShowsThemedIconTitleClickEffectAndUnreadSign() throws Exception {
		host = new ModelHost();
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ResourceManager.getInstance().replaceTheme(ThemeLoader.loadTheme(host.app.getPackageName(),
				zip(folder.getRoot(), "icons.zip", "icon/com_example_mail_inbox.png", png(Color.MAGENTA)), false));
		host.engine.until("the theme change", ThemeChangeNotifier::isThemeChangeIdle);
		IconSignManager.getInstance().loadSignConfig();

		ShortcutItemInfo info = new ShortcutItemInfo();
		info.setActivity(mail, 0);
		info.title = "Mail";
		IntRect icon = new IntRect(10, 10, 60, 60);
		IntRect text = new IntRect(0, 0, 80, 20);
		LauncherIconView view = IconSignManager.getInstance().createAppIconView(mail.toString(), true, info,
				80, 100, 80, 80, icon, text, 14, 80, 80, icon, text, 14, null);
		view.setItemInfo(info);
		UIScene scene = new UIScene();
		scene.addChild(view);
		host.engine.run(scene);

		// The view first has the default icon and takes the themed one later, so the test waits
		// for the swap.
		host.engine.until("the theme's icon in place of the default one",
				() -> !IconManager.getInstance().isDefaultIcon(view.getIconTexture()));
		assertNotNull(visibleText(view, "Mail"));

		final boolean[] launched = {false};
		// The Runnable runs when the click effect ends. The one-element array lets it set a flag
		// that the until condition reads.
		view.playClickEffect(LauncherConfig.getWorkspaceIconClickEffect(host.app), new Runnable() {
			@Override
			public void run() {
				launched[0] = true;
			}
		});
		host.engine.until("the launch the click effect ends in", () -> launched[0]);

		UnreadDotSignView sign = (UnreadDotSignView) view;
		// A count of 3 shows a "3" label, and exactly two textured sprites are expected: the icon
		// and the sign.
		NotificationNotifier.postNotification(mail.toString(), 3);
		assertNotNull(visibleText(view, "3"));
		assertEquals("icon and sign", 2, drawnSprites(view));
		// Posting an intent instead of a count turns the dot on and keeps the intent, which
		// getUnreadIntent returns.
		NotificationNotifier.postNotification(mail.toString(), new Intent("com.example.mail.UNREAD"));
		assertTrue(sign.isDotVisible());
		assertEquals("com.example.mail.UNREAD", sign.getUnreadIntent().getAction());

		// refresh() is expected to clear both the dot and the count label.
		sign.refresh();
		assertFalse(sign.isDotVisible());
		assertEquals(null, visibleText(view, "3"));
	}

	@Test
	public void hotseatPlaceholderShowsTheThemedTextureAlreadyMade() {
		host = new ModelHost();
		Texture made = ResourceManager.getInstance().createTexture("xx_xx",
				Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		// The texture is created before the placeholder exists. assertSame requires the view to
		// hold that very instance after onReceive(true), not a new texture.
		LauncherIconView view = HotseatViewUtils.createHotseatIcon(HotseatViewUtils.createTargetItem(), 80, 80);

		view.onReceive(true);

		assertSame(made, view.getIconTexture());
	}
}
