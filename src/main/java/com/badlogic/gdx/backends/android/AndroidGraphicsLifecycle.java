package com.badlogic.gdx.backends.android;

/**
 * libGDX 1.11.0 keeps AndroidGraphics' pause, resume and destroy to its own package, where
 * AndroidApplication calls them; the engine's own hosts (UIAndroidEmbeddedApplication,
 * UIAndroidKeyguardApplication) call them through here.
 */
public final class AndroidGraphicsLifecycle {
	private AndroidGraphicsLifecycle() {
	}

	public static void pause(AndroidGraphics graphics) {
		graphics.pause();
	}

	public static void resume(AndroidGraphics graphics) {
		graphics.resume();
	}

	public static void destroy(AndroidGraphics graphics) {
		graphics.destroy();
	}
}
