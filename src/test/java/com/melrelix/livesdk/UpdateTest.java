/*
 * Checks the SDK's update check through its listener in three cases: the installed version is
 * older and an update file is downloaded and offered, the installed version is already the newest,
 * and the check fails. The helper check() turns the asynchronous callback into a return value, so
 * each test reads as straight-line code.
 */
package com.melrelix.livesdk;

import android.os.Bundle;

import com.melrelix.livesdk.commons.net.UpdateCheckListener;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends SdkTestCase {

    @Test
    public void aNewerVersionIsDownloadedAndOffered() throws Exception {
        Bundle result = check();
        assertTrue(result.getBoolean("needUpdate"));
        assertEquals("New version", result.getString("title"));
        assertTrue(new File(result.getString("apkpath")).length() > 64 * 1024);
        assertTrue(sdk().isAvailable());
    }

    @Test
    public void theNewestVersionIsToldSoAndAFailedCheckIsANetworkError() throws Exception {
        // Setting the versionCode that the package manager reports for this app to 100 is what
        // makes the check treat the installed version as the newest.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 100;
        Bundle result = check();
        assertFalse(result.getBoolean("needUpdate"));
        assertNull(result.getString("apkpath"));
        assertFalse(sdk().isAvailable());
        // With the server stopped, the check is expected to end in onNetworkError, which check()
        // reports as null.
        server.stop();
        assertNull(check());
    }

    /**
     * The check's result, null on onNetworkError.
     */
    private Bundle check() throws InterruptedException {
        // A one-element array lets the anonymous listener store the bundle for the test thread to
        // read. It stays null when onNetworkError fires instead.
        final Bundle[] result = new Bundle[1];
        final CountDownLatch done = new CountDownLatch(1);
        sdk().checkUpdate(new UpdateCheckListener() {
            @Override
            public void onNetworkError() {
                done.countDown();
            }

            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
                done.countDown();
            }
        });
        // Blocks until either callback has counted the latch down.
        await(done);
        return result[0];
    }
}
