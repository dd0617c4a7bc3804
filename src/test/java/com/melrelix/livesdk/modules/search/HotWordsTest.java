/*
 * Checks that hot words requested from SearchWordsManager reach the callback in the expected order
 * and are then written to a cache file, and that a failed request reaches onError. fetch() waits
 * for either callback and returns the words in a one-slot array, which is left null on onError.
 */
package com.melrelix.livesdk.modules.search;

import com.melrelix.livesdk.SdkTestCase;
import com.milarix.uiengine.EngineHost;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class HotWordsTest extends SdkTestCase {

    @Test
    public void hotWordsReachTheCallbackMostSearchedFirstAndAreCached() throws Exception {
        String[][] result = fetch();
        String[] expected = {"weather", "wallpaper", "themes", "games", "music"};
        assertArrayEquals(expected, result[0]);
        // the words are cached after the callback, off its thread
        File cache = new File(context.getCacheDir(), "cacheHotWords");
        // The cache is written after the callback and off its thread, so the test polls the file
        // until it holds the same words instead of reading it once.
        EngineHost.until("the cached words", () -> Arrays.equals(expected, cached(cache)), () -> { });
    }

    /** The words the file holds, or null while it is not (fully) written. */
    private static String[] cached(File cache) {
        // Any read failure, including a missing or half-written file, counts as not yet cached and
        // gives null, which keeps the poll going.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            return (String[]) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    @Test
    public void aFailedRequestReachesOnError() throws Exception {
        server.stop();
        assertNull(fetch()[0]);
    }

    private String[][] fetch() throws InterruptedException {
        // The anonymous callback writes this one-slot array, and onError leaves it null.
        final String[][] result = new String[1][];
        final CountDownLatch done = new CountDownLatch(1);
        SearchWordsManager.getInstance(context).requestHotWords(new HotWordsCallback() {
            @Override
            public void onResult(String[] hotWords) {
                result[0] = hotWords;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        await(done);
        return result;
    }
}
