package com.milarix.launcher;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.milarix.stubs.device.WallpaperServiceStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The launcher's start: MILauncherApplication and LiveLauncher under Robolectric, on the renderer
 * stand-in, until the model has bound; then it prints what the home screen holds. The apps it
 * finds installed are the package manager's, with those listed one a line ("package/activity
 * label") in the file that -Dlauncher.apps names; the launcher database is the file that
 * -Dlauncher.db names (target/launcher.db by default), and the app's other data (databases,
 * preferences, files) the directory beside it with ".data" added to its name, each read before
 * the start and written back after it, as a device keeps them. -Dlivesdk.server points the SDK at
 * its stand-in server.
 *
 * mvn -B -o -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherStart.KeptDataApplication.class, shadows = WallpaperServiceStandIn.class)
public class LauncherStart {
	static final File DATABASE = new File(System.getProperty("launcher.db", "target/launcher.db"));

	/** MILauncherApplication on the app's data of the last start, put in place before it starts. */
	public static class KeptDataApplication extends MILauncherApplication {
		@Override
		public void onCreate() {
			try {
				LauncherHost.useData(this, DATABASE);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	@Test
	public void start() throws Exception {
		String apps = System.getProperty("launcher.apps");
		if (apps != null && apps.length() > 0) {
			for (String line : Files.readAllLines(new File(apps).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int space = line.indexOf(' ');
				ComponentName component = ComponentName.unflattenFromString(space > 0 ? line.substring(0, space) : line);
				LauncherHost.installApp(component.getPackageName(), component.getClassName(),
						space > 0 ? line.substring(space + 1).trim() : component.getShortClassName());
			}
		}
		LauncherHost host = new LauncherHost();
		try {
			host.start();
			System.out.print(host.describe());
		} finally {
			host.stop();
			host.saveData(DATABASE);
		}
	}
}
