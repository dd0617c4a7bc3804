/*
 * Keeps one process-wide manager that fetches hot search words and caches them in the app cache
 * directory. requestHotWords sets loading and submits a HotWordsProtocol holding the callback to
 * the task executor. onEvent clears loading, reads the callback back from the event's tag, and
 * calls onResult or onError. On success it also serializes the words array to a file on a
 * background task. The constructor calls init, which registers the instance with the shared event
 * center.
 */
package com.melrelix.livesdk.modules.search;

import android.content.Context;

import com.melrelix.livesdk.commons.concurrent.TaskExecutor;
import com.melrelix.livesdk.commons.log.ILogger;
import com.melrelix.livesdk.commons.log.LoggerProvider;
import com.melrelix.livesdk.commons.moduleframework.AbsManager;
import com.melrelix.livesdk.modules.search.network.HotWordsEvent;
import com.melrelix.livesdk.modules.search.network.HotWordsProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SearchWordsManager extends AbsManager {

    private static final ILogger logger = LoggerProvider.getLogger("Searcher");
    private Context context;

    private static SearchWordsManager instance;

    public boolean loading = false;

    private SearchWordsManager(Context context) {
        // Keeps the application-wide context, so the long-lived singleton does not hold whatever
        // narrower context the first caller passed in.
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context argument of later calls is ignored.
     */
    public synchronized static SearchWordsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchWordsManager(context);
        }
        return instance;
    }

    @Override
    public void init() {
        com.melrelix.livesdk.commons.eventbus.EventCenter.getInstance().register(this);
    }

    /**
     * Fetches the hot search words; they reach the callback's onResult, or its onError.
     */
    public void requestHotWords(HotWordsCallback callback) {
        loading = true;
        logger.info("requestHotWords");
        TaskExecutor.getInstance().submit(new HotWordsProtocol(callback));
    }

    private File getCacheFile() {
        return new File(context.getCacheDir(), "cacheHotWords");
    }

    /**
     * Every event clears loading, even one whose tag is not a HotWordsCallback, in which case
     * nothing is reported.
     */
    public void onEvent(HotWordsEvent wordsEvt) {
        loading = false;
        final String[] words = wordsEvt.getWords();
        Object caller = wordsEvt.getTag();
        if (caller != null && caller instanceof HotWordsCallback) {
            HotWordsCallback callback = (HotWordsCallback) caller;
            if (wordsEvt.isSuccess()) {
                // The callback runs before the cache write is submitted, so callers get the words
                // without waiting on disk I/O.
                callback.onResult(words);
                // cache the received words on a background thread
                TaskExecutor.getInstance().submit(new Runnable() {

                    @Override
                    public void run() {
                        ObjectOutputStream oos = null;
                        try {
                            // Each successful result truncates and overwrites the previous cache
                            // file; the words array is final so the anonymous Runnable can capture
                            // it.
                            oos = new ObjectOutputStream(new FileOutputStream(getCacheFile()));
                            oos.writeObject(words);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (oos != null) {
                                try {
                                    oos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            } else {
                // Reached when isSuccess is false, which HotWordsEvent sets whenever it is built
                // with a null words array.
                callback.onError();
            }
        }
    }
}
