/*
 * Drives the SDK's app features end to end: stub folders arriving through a registered listener,
 * folder and app icons, the game folder list, and one app's status moving from downloading to
 * downloaded to installed. One shared listener records what it is told in told and the status
 * changes in statuses. Two latches let the test thread wait for the first folder creation and for
 * the finished download. loadGames() wraps the game folder callback as a boolean, and the games it
 * receives go into the games field.
 */
package com.melrelix.livesdk.modules.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.service.PeriodicTaskEvent;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.uiengine.EngineHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends SdkTestCase {

    /**
     * Holds mixed entries: created folders, app-click strings of package name and intent data, and
     * "updated <id>" strings, in callback order.
     */
    private final List<Object> told = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Keeps only changes of status, because a status equal to the last recorded one is skipped;
     * for example DOWNLOADING, DOWNLOADING, DOWNLOADED is stored as DOWNLOADING, DOWNLOADED.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    private final CountDownLatch foldersCreated = new CountDownLatch(1);
    private final CountDownLatch downloaded = new CountDownLatch(1);

    private final DefaultListener listener = new DefaultListener() {
        @Override
        public void onFolderCreate(AppStubFolder folder) {
            told.add(folder);
            foldersCreated.countDown();
        }

        @Override
        public void onFolderUpdate(AppStubFolder folder) {
            told.add("updated " + folder.getId());
        }

        @Override
        public void onAppClick(AppData app, Intent intent) {
            told.add(app.getPackageName() + " " + intent.getData());
        }

        @Override
        public void onAppStatusChange(AppData app, AppStatus status) {
            if (statuses.isEmpty() || statuses.get(statuses.size() - 1) != status.getStatus()) {
                statuses.add(status.getStatus());
            }
            if (status.getStatus() == AppStatus.DOWNLOADED) {
                downloaded.countDown();
            }
        }
    };

    private final List<AppData> games = new ArrayList<AppData>();

    @Test
    public void stubFoldersAndGamesLoadWithTheirIconsAndAnAppFollowsItsInstall() throws Exception {
        // as at the launcher's start: the SDK's work starts with the application, and the
        // launcher's listener comes after the regular update has answered
        sdk().refresh();
        // Polls up to 1000 times at 20 ms each, about 20 seconds, so that the listener is
        // registered only after the SDK reports ready. If it never does, the loop simply ends and
        // the test goes on.
        for (int i = 0; i < 1000 && !sdk().isReady(); i++) {
            Thread.sleep(20);
        }
        sdk().registerListener(listener);
        await(foldersCreated);
        // The last entry is the created folder, because onFolderCreate adds it just before
        // counting the latch down. The first entry is expected to be an app click.
        AppStubFolder folder = (AppStubFolder) told.get(told.size() - 1);
        assertEquals("Tools", folder.getName());
        assertEquals(2, folder.getAppStubs().size());
        assertTrue(told.get(0).toString().startsWith("com.example.maps http"));
        assertEquals(48, image(listener -> sdk().loadFolderIcon(folder, listener)).getWidth());
        assertTrue(sdk().hasPackage("com.example.radio"));

        assertTrue(loadGames());
        assertEquals(3, games.size());
        AppData racer = games.get(1);
        assertEquals("Racer", racer.getName());
        assertEquals(48, image(listener -> sdk().loadAppIcon(racer, listener)).getWidth());

        // Registering the app starts its download. The listener records DOWNLOADING first and
        // counts down downloaded on DOWNLOADED.
        sdk().registerApp(racer);
        await(downloaded);
        assertEquals(AppStatus.DOWNLOADING, (int) statuses.get(0));
        assertEquals(AppStatus.DOWNLOADED, sdk().queryAppStatus(racer).getStatus());
        assertNotNull(racer.getApkPath());

        // Simulates the install: the package is added to the shadow package manager and a
        // PACKAGE_ADDED broadcast is sent with a package: URI. Idling the main looper then
        // delivers the broadcast before the status is checked.
        PackageInfo installed = new PackageInfo();
        installed.packageName = racer.getPackageName();
        shadowOf(context.getPackageManager()).installPackage(installed);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + racer.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppStatus.INSTALLED, (int) statuses.get(statuses.size() - 1));
        assertEquals(AppStatus.INSTALLED, sdk().queryAppStatus(racer).getStatus());
    }

    @Test
    public void aKnownFolderIsUpdatedNotCreatedAndADeletedOneIsForgotten() throws Exception {
        // With this clock set into SystemFacade, the test controls the time the SDK sees. Moving
        // it 25 hours ahead makes the second periodic task, as asserted, report folder 7001 as
        // updated rather than created.
        Clock clock = new Clock();
        SystemFacade.setInstance(clock);
        sdk().registerListener(listener);
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        await(foldersCreated);
        clock.now += 25 * 60 * 60 * 1000L;
        // Clearing told means the wait below ends only on a callback from the second round.
        told.clear();
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        EngineHost.until("the folder's update", () -> !told.isEmpty(), () -> { });
        assertEquals("[updated 7001]", told.toString());

        // After this action on folder 7001, both the folder and the radio package that was found
        // earlier are expected to be gone.
        sdk().performAppAction(7001, 2);
        assertNull(sdk().getFolder(7001));
        assertFalse(sdk().hasPackage("com.example.radio"));
    }

    @Test
    public void aFailedGameListReachesOnError() throws Exception {
        // Stopping the server makes the game list request fail, which loadGames() reports as
        // false.
        server.stop();
        assertFalse(loadGames());
    }

    /**
     * True when the game folder's games came, false on onError.
     */
    private boolean loadGames() throws InterruptedException {
        // The flag stays false when onError counts the latch down instead of onGameAdsLoaded.
        final boolean[] loaded = {false};
        final CountDownLatch done = new CountDownLatch(1);
        sdk().registerGameFolderListener(3, new DefaultListener() {
            @Override
            public void onGameAdsLoaded(List<AppData> ads) {
                // Appends to the shared games field, so two calls in one test would accumulate
                // both lists.
                games.addAll(ads);
                loaded[0] = true;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        await(done);
        return loaded[0];
    }
}
