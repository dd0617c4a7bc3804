package com.melrelix.livesdk.modules.search;

import com.melrelix.livesdk.SdkTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class HotWordsTest extends SdkTestCase {

    @Test
    public void hotWordsReachTheCallbackMostSearchedFirstAndAreCached() throws Exception {
        String[][] result = fetch();
        String[] expected = {"weather", "wallpaper", "themes", "games", "music"};
        assertArrayEquals(expected, result[0]);
        File cache = new File(context.getCacheDir(), "cacheHotWords");
        for (int i = 0; i < 100 && !cache.isFile(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache));
        assertArrayEquals(expected, (String[]) in.readObject());
        in.close();
    }

    @Test
    public void aFailedRequestReachesOnError() throws Exception {
        server.stop();
        assertNull(fetch()[0]);
    }

    private String[][] fetch() throws InterruptedException {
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
