/*
 * Base for SDK tests under Robolectric. Before each test it ends any running LauncherSdk and
 * shared executor, nulls the static singletons and clears request bookkeeping. It then starts a
 * LiveSdkServer and points the SDK's server URL at it; after each test it releases the SDK and
 * stops the server. The helpers make callbacks blocking: each listener fills a result and counts
 * down a latch, which is awaited for up to EngineHost.WAIT_MILLIS before the test fails. Clock
 * replaces SystemFacade with a fixed time.
 */
package com.melrelix.livesdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.android.imageCache.ImageCache;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.concurrent.TaskExecutor;
import com.melrelix.livesdk.commons.db.SdkDatabase;
import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.RequestLock;
import com.melrelix.livesdk.commons.net.RunOnceChecker;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.modules.search.SearchWordsManager;
import com.melrelix.livesdk.modules.stat.StatManager;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.melrelix.livesdk.modules.theme.ThemeListListener;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener;
import com.melrelix.livesdk.modules.weather.WeatherManager;
import com.melrelix.livesdk.modules.weather.WeatherPreference;
import com.milarix.stubs.livesdk.LiveSdkServer;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/**
 * Each test starts on a fresh app with a fresh SDK pointed at a fresh LiveSdkServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Made by freshSdk before each test and stopped after it.
     */
    protected LiveSdkServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = freshSdk(context);
    }

    /**
     * Stops the SDK that runs, forgets it, and points the next one at a new LiveSdkServer.
     */
    public static LiveSdkServer freshSdk(Context context) throws Exception {
        // the running SDK's work ends first, on its own app
        LauncherSdk running = ReflectionHelpers.getStaticField(LauncherSdk.class, "instance");
        // The periodic executor is read before release. release must shut it down, or
        // awaitTermination times out and the assertion fails, so none of its tasks runs into the
        // next test.
        if (running != null) {
            ExecutorService work = ReflectionHelpers.getField(running, "periodic");
            running.release();
            if (work != null) {
                assertTrue(work.awaitTermination(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS));
            }
        }
        // An existing TaskExecutor is shut down and must finish its tasks within WAIT_MILLIS.
        if (ReflectionHelpers.getStaticField(TaskExecutor.class, "instance") != null) {
            TaskExecutor.getInstance().getExecutor().shutdown();
            assertTrue(TaskExecutor.getInstance().getExecutor().awaitTermination(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS));
        }
        // Each listed class has its static instance set to null, so no object from an earlier test
        // is reused.
        for (Class<?> type : new Class<?>[] {LauncherSdk.class, TaskExecutor.class, WeatherManager.class, SearchWordsManager.class,
                WeatherPreference.class, SdkDatabase.class, EventCenter.class, ImageCache.class, StatManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // The static locks and checkers maps are emptied, so locks and run-once marks from an
        // earlier test don't carry over.
        ReflectionHelpers.<Map<?, ?>>getStaticField(RequestLock.class, "locks").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(RunOnceChecker.class, "checkers").clear();
        // A plain SystemFacade replaces any Clock an earlier test installed, and the new context
        // is set before the server starts.
        SystemFacade.setInstance(new SystemFacade());
        AppContext.setContext(context);
        LiveSdkServer server = LiveSdkServer.start();
        // Set after the server has started, since its URL is only known then.
        EnvConfig.setServerUrl(server.getUrl());
        return server;
    }

    @After
    public void stopServer() throws Exception {
        // Release runs only when an SDK instance exists.
        if (ReflectionHelpers.getStaticField(LauncherSdk.class, "instance") != null) {
            LauncherSdk.getInstance(context).release();
        }
        server.stop();
    }

    protected LauncherSdk sdk() {
        return LauncherSdk.getInstance(context);
    }

    /**
     * Fails with "no answer in time" if the latch is not counted down within WAIT_MILLIS.
     */
    protected static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue("no answer in time", latch.await(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS));
    }

    /**
     * The themes of the server's list, none when the SDK said onFailed.
     */
    protected List<OnlineTheme> onlineThemes() throws InterruptedException {
        final List<OnlineTheme> result = new ArrayList<OnlineTheme>();
        final CountDownLatch done = new CountDownLatch(1);
        // Either callback counts down once, so a failure returns an empty list instead of
        // blocking.
        sdk().registerThemeListener(new ThemeListListener<OnlineTheme>() {
            @Override
            public void onFailed() {
                done.countDown();
            }

            @Override
            public void onThemesLoaded(List<OnlineTheme> themes) {
                result.addAll(themes);
                done.countDown();
            }
        });
        await(done);
        return result;
    }

    /**
     * The wallpapers of the server's list, none when the SDK said onLoadFailed.
     */
    protected List<LiveWallpaperInfo> onlineWallpapers() throws InterruptedException {
        return wallpapers(true);
    }

    /**
     * The wallpapers downloaded into the store.
     */
    protected List<LiveWallpaperInfo> localWallpapers() throws InterruptedException {
        return wallpapers(false);
    }

    /**
     * One listener type serves both paths: online asks the server through loadOnlineWallpapers,
     * and local registers for the store's list through registerWallpaperListener.
     */
    private List<LiveWallpaperInfo> wallpapers(boolean online) throws InterruptedException {
        final List<LiveWallpaperInfo> result = new ArrayList<LiveWallpaperInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        LocalWallpaperListener listener = new LocalWallpaperListener() {
            @Override
            public void onLoadFailed() {
                done.countDown();
            }

            @Override
            public void onWallpapersLoaded(List<LiveWallpaperInfo> wallpapers) {
                result.addAll(wallpapers);
                done.countDown();
            }
        };
        if (online) {
            sdk().loadOnlineWallpapers(listener);
        } else {
            sdk().registerWallpaperListener(listener);
        }
        await(done);
        return result;
    }

    /**
     * The image that the SDK hands the listener given to load, null when it said onFailed.
     */
    protected static Bitmap image(Consumer<ImageLoadListener> load) throws InterruptedException {
        // A one-element array lets the anonymous listener set the result; it stays null on
        // onFailed.
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        load.accept(new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                result[0] = bitmap;
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        });
        await(done);
        return result[0];
    }

    /**
     * A clock that stands where the test puts it.
     */
    public static class Clock extends SystemFacade {
        /**
         * Starts at the real current time. A test moves it by setting now and can install it with
         * SystemFacade.setInstance.
         */
        public long now = System.currentTimeMillis();

        @Override
        public long getCurrentTimeMillis() {
            return now;
        }
    }
}
