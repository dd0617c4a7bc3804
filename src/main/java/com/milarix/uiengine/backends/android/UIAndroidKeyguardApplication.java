/*
 * Runs the UI engine inside a view for a host that supplies two contexts. mContext drives
 * graphics, input, audio, assets, window and activity calls, while mKeyguardContext backs
 * preferences, the file-handle wrapper and the engine's UIAndroidContext. initializeForView builds
 * the libGDX back ends, publishes them and engine services into the static Gdx fields and returns
 * the render view. The host then forwards onResume, onPause and onDestroy, which re-publish those
 * fields, recreate the IME helpers and pause, resume or destroy the GL surface. Other threads
 * queue render-loop work through postRunnable, and keyboard requests go as messages to the IME
 * handler made in onResume.
 */
package com.milarix.uiengine.backends.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidGraphicsLifecycle;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;
import com.milarix.uiengine.font.UITrueTypeFont;
import com.milarix.uiengine.utils.UIIMEDispatcher;

/**
 * Android 锁屏应用运行状态
 * 
 */
public class UIAndroidKeyguardApplication implements UIAndroidApplicationBase
{
    /**
     * Used for graphics, input, audio, asset loading, the window manager, startActivity and, when
     * it is an Activity, exit and getApplicationWindow.
     */
    protected final Context mContext;
    protected ApplicationListener mListener;
    protected Handler mHandler;
    /**
     * Cleared by the first onResume; only the resumes after it call the graphics lifecycle resume.
     */
    protected boolean mFirstResume = true;
    /**
     * May stay null with the two-argument constructor, in which case the IME handler ignores open
     * and close messages.
     */
    protected UIAndroidEditText mEditText;
    protected AndroidGraphics mGraphics;
    protected AndroidInput mInput;
    protected AndroidAudio mAudio;
    protected AndroidFiles mFiles;
    protected AndroidNet mNet;
    protected AndroidClipboard mClipboard;
    /**
     * Rebuilt on every onResume and null before the first one, so keyboard requests need a prior
     * onResume.
     */
    protected UIAndroidIMEHandler mIMEHandler;
    protected UIAndroidTextInputWraper mInputWraper;
    /**
     * Log threshold; at the default LOG_INFO, debug output is dropped while log and error pass.
     */
    protected int mlogLevel = LOG_INFO;
    /**
     * Pending work for the render loop, appended under its own lock by postRunnable.
     */
    protected final Array<Runnable> mRunnables = new Array<Runnable>();
    protected final Array<Runnable> mExecutedRunnables = new Array<Runnable>();
    /**
     * Iteration can run over a snapshot while add and remove, which lock on the array, change it.
     */
    protected final SnapshotArray<LifecycleListener> mLifecycleListeners = new SnapshotArray<LifecycleListener>(LifecycleListener.class);
    protected ApplicationLogger mApplicationLogger;
    /**
     * Second context, used for SharedPreferences, for the ContextWrapper given to
     * DefaultAndroidFiles and for UIAndroidContext; it must be a ContextWrapper or
     * initializeForView throws ClassCastException.
     */
    protected final Context mKeyguardContext;

    public UIAndroidKeyguardApplication(Context context, Context keyguardContext)
    {
        super();
        this.mContext = context;
        this.mKeyguardContext = keyguardContext;
    }

    public UIAndroidKeyguardApplication(Context context, Context keyguardContext, UIAndroidEditText editText)
    {
        super();
        this.mContext = context;
        this.mKeyguardContext = keyguardContext;
        this.mEditText = editText;
    }

    /**
     * Runs once at class initialization, so the native libraries are loaded before any instance
     * creates AndroidGraphics.
     */
    static
    {
        GdxNativesLoader.load(); // Ensure the native libraries are loaded
    }

    /**
     * Called by onPause with false and onDestroy with true; the true case additionally clears
     * managed GL caches and destroys the graphics lifecycle. Needs initializeForView to have run
     * first.
     */
    private void suspendGraphics(boolean isReleaseResource)
    {
        // The rendering mode is saved, forced continuous across the pause and destroy steps, and
        // then put back, so a non-continuous setting is kept.
        boolean isContinuous = mGraphics.isContinuousRendering();
        mGraphics.setContinuousRendering(true);
        AndroidGraphicsLifecycle.pause(mGraphics);

        // Unregisters the sensors and forgets every active pointer so no touch still looks held
        // after the view returns.
        mInput.onPause();

        if (isReleaseResource)
        {
            mGraphics.clearManagedCaches();
            AndroidGraphicsLifecycle.destroy(mGraphics);
        }

        mGraphics.setContinuousRendering(isContinuous);
        mGraphics.onPauseGLSurfaceView();
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener)
    {
        synchronized (mLifecycleListeners)
        {
            this.mLifecycleListeners.add(listener);
        }
    }

    @Override
    public void debug(String tag, String message)
    {
        // Example: at LOG_INFO the test fails and the message is dropped; at LOG_DEBUG it goes to
        // the custom logger if set, otherwise to Log.d.
        if (mlogLevel >= LOG_DEBUG)
        {
            if (mApplicationLogger != null) mApplicationLogger.debug(tag, message);
            else Log.d(tag, message);
        }
    }

    public void debug(String tag, String message, Throwable throwable)
    {
        if (mlogLevel >= LOG_DEBUG)
        {
            if (mApplicationLogger != null) mApplicationLogger.debug(tag, message, throwable);
            else Log.d(tag, message, throwable);
        }
    }

    @Override
    public void error(String tag, String message)
    {
        if (mlogLevel >= LOG_ERROR)
        {
            if (mApplicationLogger != null) mApplicationLogger.error(tag, message);
            else Log.e(tag, message);
        }
    }

    @Override
    public void error(String tag, String message, Throwable throwable)
    {
        if (mlogLevel >= LOG_ERROR)
        {
            if (mApplicationLogger != null) mApplicationLogger.error(tag, message, throwable);
            else Log.e(tag, message, throwable);
        }
    }

    @Override
    public void exit()
    {
        // The finish call is posted on mHandler and runs on the Looper thread of
        // initializeForView; a non-Activity context makes exit do nothing.
        if (mContext instanceof Activity)
        {
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    ((Activity) mContext).finish();
                }
            });
        }
    }

    @Override
    public ApplicationListener getApplicationListener()
    {
        return mListener;
    }

    @Override
    public Window getApplicationWindow()
    {
        // null whenever mContext is not an Activity.
        return (mContext instanceof Activity) ? ((Activity) mContext).getWindow() : null;
    }

    public Audio getAudio()
    {
        return mAudio;
    }

    public Clipboard getClipboard()
    {
        return mClipboard;
    }

    @Override
    public Context getContext()
    {
        return mContext;
    }

    @Override
    public UIAndroidEditText getEditText()
    {
        return mEditText;
    }

    @Override
    public Array<Runnable> getExecutedRunnables()
    {
        return mExecutedRunnables;
    }

    public Files getFiles()
    {
        return mFiles;
    }

    @Override
    public Graphics getGraphics()
    {
        return mGraphics;
    }

    @Override
    public Handler getHandler()
    {
        return mHandler;
    }

    @Override
    public UIAndroidIMEHandler getIMEHandler()
    {
        return mIMEHandler;
    }

    @Override
    public AndroidInput getInput()
    {
        return mInput;
    }

    @Override
    public long getJavaHeap()
    {
        // Java heap in use: total minus free, e.g. 128 MB total with 48 MB free reports 80 MB.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners()
    {
        return mLifecycleListeners;
    }

    public int getLogLevel()
    {
        return mlogLevel;
    }

    @Override
    public long getNativeHeap()
    {
        return Debug.getNativeHeapAllocatedSize();
    }

    public Net getNet()
    {
        return mNet;
    }

    @Override
    public Preferences getPreferences(String name)
    {
        // Reads preferences through the second context, not mContext, and wraps them in a new
        // object on every call.
        return new AndroidPreferences(this.mKeyguardContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Array<Runnable> getRunnables()
    {
        return mRunnables;
    }

    @Override
    public UIAndroidTextInputWraper getTextInputWraper()
    {
        return mInputWraper;
    }

    @Override
    public Application.ApplicationType getType()
    {
        return Application.ApplicationType.Android;
    }

    public int getVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public WindowManager getWindowManager()
    {
        return (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public View initializeForView(ApplicationListener listener)
    {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config)
    {
        // Graphics is built first since input needs its view; a null resolution strategy falls
        // back to FillResolutionStrategy.
        mGraphics = new AndroidGraphics(this, config,
                config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        mInput = createInput(this, mContext, mGraphics.getView(), config);
        mAudio = createAudio(mContext, config);
        // Assets come from mContext while the ContextWrapper comes from mKeyguardContext.
        mFiles = new DefaultAndroidFiles(mContext.getAssets(), (ContextWrapper) mKeyguardContext, false);
        mNet = new AndroidNet(this, config);
        mListener = listener;
        mHandler = new Handler();

        // Routes pause, resume and dispose to audio; after dispose mAudio is null, so getAudio
        // returns null.
        this.addLifecycleListener(new LifecycleListener()
        {

            @Override
            public void dispose()
            {
                mAudio.dispose();
                mAudio = null;
            }

            @Override
            public void pause()
            {
                mAudio.pause();
            }

            @Override
            public void resume()
            {
                mAudio.resume();
            }
        });

        // Sets the engine's static Gdx fields to this instance's back ends; onResume sets them
        // again, so the last resumed instance is the one Gdx exposes.
        Gdx.app = this;
        Gdx.input = getInput();
        Gdx.audio = getAudio();
        Gdx.files = getFiles();
        Gdx.graphics = getGraphics();
        Gdx.net = getNet();

        // UIAndroidContext receives both contexts; these services are created only here, not on
        // resume.
        Gdx.cntx = new UIAndroidContext(mContext, mKeyguardContext);
        Gdx.font = new UITrueTypeFont();
        Gdx.viewConfiguration = new UIAndroidViewConfiguration(mContext);
        Gdx.databaseFactory = new UIAndroidDatabaseFactory();

        return mGraphics.getView();
    }

    /**
     * Overridable factories used by initializeForView to build input and audio.
     */
    @Override
    public AndroidInput createInput(Application app, Context context, Object view, AndroidApplicationConfiguration config)
    {
        return new DefaultAndroidInput(app, context, view, config);
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config)
    {
        return new DefaultAndroidAudio(context, config);
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger)
    {
        mApplicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger()
    {
        return mApplicationLogger;
    }

    @Override
    public void log(String tag, String message)
    {
        if (mlogLevel >= LOG_INFO)
        {
            if (mApplicationLogger != null) mApplicationLogger.log(tag, message);
            else Log.i(tag, message);
        }
    }

    @Override
    public void log(String tag, String message, Throwable throwable)
    {
        if (mlogLevel >= LOG_INFO)
        {
            if (mApplicationLogger != null) mApplicationLogger.log(tag, message, throwable);
            else Log.i(tag, message, throwable);
        }
    }

    /**
     * Pause path plus release of managed caches and graphics destruction.
     */
    public void onDestroy()
    {
        suspendGraphics(true);
    }

    public void onPause()
    {
        suspendGraphics(false);
    }

    /**
     * Assumes initializeForView already ran, since input is resumed with no null check.
     */
    public void onResume()
    {
        Gdx.app = this;
        Gdx.input = getInput();
        Gdx.audio = getAudio();
        Gdx.files = getFiles();
        Gdx.graphics = getGraphics();
        Gdx.net = getNet();

        // The handler binds to the calling thread's Looper, so later keyboard messages run on that
        // thread.
        mIMEHandler = new UIAndroidIMEHandler(this);
        mInputWraper = new UIAndroidTextInputWraper(this);
        getInput().onResume();

        if (mGraphics != null)
        {
            if (mGraphics.getView() != null)
            {
                // Returning focus to the render view lets key input reach it again.
                mGraphics.getView().requestFocus();
            }
            mGraphics.onResumeGLSurfaceView();
        }

        // Nothing was paused before the first resume, so the lifecycle resume is skipped then and
        // runs on every later resume.
        if (!mFirstResume)
        {
            AndroidGraphicsLifecycle.resume(mGraphics);
        }
        else
        {
            mFirstResume = false;
        }
    }

    @Override
    public void postRunnable(Runnable runnable)
    {
        // The lock keeps concurrent posts from interleaving, and requestRendering wakes a
        // non-continuous loop so the new work runs on the next frame.
        synchronized (mRunnables)
        {
            mRunnables.add(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener)
    {
        synchronized (mLifecycleListeners)
        {
            // Removal is by identity, so only that exact listener instance is dropped.
            mLifecycleListeners.removeValue(listener, true);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable)
    {
        // Runs inline when already on the main thread; otherwise a new main-Looper Handler posts
        // it, and it runs after this returns.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            // Post the Runnable
            (new Handler(Looper.getMainLooper())).post(runnable);
        }
        else
        {
            runnable.run();
        }

    }

    @Override
    public void setIMEKeyboardState(boolean isShow)
    {
        // For opening, the dispatcher's current content text rides along as msg.obj so the edit
        // text is filled with it; closing sends no payload.
        Message msg = new Message();
        if (isShow)
        {
            msg.what = UIAndroidIMEHandler.HANDLER_OPEN_IME_KEYBOARD;
            msg.obj = UIIMEDispatcher.getInstance().dispatchQueryContentText();
        }
        else
        {
            msg.what = UIAndroidIMEHandler.HANDLER_CLOSE_IME_KEYBOARD;
        }
        mIMEHandler.sendMessage(msg);

    }

    @Override
    public void setLogLevel(int logLevel)
    {
        mlogLevel = logLevel;
    }

    @Override
    public void startActivity(Intent intent)
    {
        mContext.startActivity(intent);
    }

    @Override
    public void useImmersiveMode(boolean use)
    {
        // Immersive mode is unsupported; each call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
