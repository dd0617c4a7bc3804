/*
 * Checks that ApkInstaller hands an APK found in the app's APK directory to the system installer
 * through an ACTION_VIEW intent, and starts nothing when the file is not there. It also checks
 * which package names HiddenPackages reports as hidden. The install tests read the activities
 * started on the Robolectric application to see whether an installer intent went out.
 */
package com.milarix.launcherframework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.milarix.launcherframework.config.LauncherConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkAndHiddenPackagesTest {

	@Test
	public void copiedApkIsHandedToTheInstaller() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		File apk = new File(StoragePaths.getApkDir(context), "update.apk");
		apk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] {1, 2, 3, 4});
		out.close();
		// The recorded size, 4, equals the four bytes just written to the file.
		LauncherConfig.setUninstallApkFileSize(context, 4, "update.apk");

		ApkInstaller.install(context, "update.apk");

		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The data is expected to be a file URI to the very file in the APK directory.
		assertEquals(Uri.fromFile(apk), installer.getData());
	}

	@Test
	public void apkThatCannotBeCopiedIsNotInstalled() {
		Application context = RuntimeEnvironment.getApplication();
		// No file was written under this name, so no installer activity is started.
		ApkInstaller.install(context, "missing.apk");
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void hiddenPackagesAreKeptOut() {
		Application context = RuntimeEnvironment.getApplication();
		assertTrue(HiddenPackages.isHiddenPackage(context, "com.android.launcher3"));
		assertFalse(HiddenPackages.isHiddenPackage(context, "com.example.app"));
		// A null package name is reported as hidden.
		assertTrue("a package without a name is never listed", HiddenPackages.isHiddenPackage(context, null));
	}
}
