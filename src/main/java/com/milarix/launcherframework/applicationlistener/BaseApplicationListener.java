/*
 * Drives the launcher's libGDX lifecycle around the single shared UIStage. create configures the
 * engine, clears any scene still running on the stage, builds the launcher scene through the
 * subclass hook, hands it to the host callback and starts the stage with it. render, pause and
 * resume each take the same lock before touching the stage, so ticking and pausing or resuming the
 * stage never interleave. resize keeps the last known screen size and acts only on a real change.
 */
package com.milarix.launcherframework.applicationlistener;

import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.Preferences;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

import java.lang.ref.WeakReference;

public abstract class BaseApplicationListener implements ApplicationListener {

    /**
     * Both start at -1 and are overwritten in create, so resize compares against the size seen at
     * creation or at the last change.
     */
    protected int screenWidth = -1;
    protected int screenHeight = -1;
    protected Object lock = new Object();

    protected BaseLauncherScene launcherScene;

    /**
     * Held weakly so this listener does not keep the host alive; every use checks get() for null.
     */
    protected WeakReference<LauncherSceneCallback> callback;

    public BaseApplicationListener(LauncherSceneCallback callback) {
        this.callback = new WeakReference<LauncherSceneCallback>(callback);
    }

    @Override
    public void create() {
    	Log.i("LFApplicationListener", "Create");
    	//log the info of screen.
    	Log.i("LFApplicationListener", "Graphics width=" + Gdx.graphics.getWidth() + " height=" + Gdx.graphics.getHeight());
    	
        // The engine preferences are written and flushed before any scene is built.
        Preferences preferences = Gdx.app
                .getPreferences("ui.engine");
        {
            preferences.putBoolean("engine.display_stats", false);
            preferences.putInteger("font.offset", 5);
            preferences.flush();

        }

        // With continuous rendering off, libGDX calls render only when rendering is requested or
        // input arrives.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.input.setCatchMenuKey(true);
        Gdx.input.setCatchBackKey(true);

        // The most verbose level.
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // change theme icon observers clear
        ThemeChangeNotifier.removeAllIconObservers();

        IconManager.getInstance().loadDefaultIcon();

        // Remove a scene left over from a previous run before showing the new one.
        UIScene tmpScene = UIStage.getInstance().getRunningScene();
        if (tmpScene != null) {
        	UIStage.getInstance().setInterceptInput(false);
        	UIStage.getInstance().popAllScene();
        	UIStage.getInstance().resume();
        }
        // The scene is stored before the callback sees it, so resize can toggle its input from the
        // start.
        BaseLauncherScene newLauncherScene = createLauncherScene();
        launcherScene = newLauncherScene;

        if (callback != null && callback.get() != null) {
            LauncherSceneCallback launcherCallback = callback.get();
            launcherCallback.setModelListener(newLauncherScene);
        }

        // The onResume callback is posted as a Runnable only when Gdx.cntx exists; otherwise it is
        // skipped.
        if(Gdx.cntx != null){
			Gdx.cntx.runOnUIThreadSafely(new Runnable() {
				
				@Override
				public void run(){
					if (callback!= null && callback.get() != null) {
						LauncherSceneCallback launcherCallback = callback.get();
						launcherCallback.onResume();
					}
				}
			});
		}
        
        // The stage starts running the scene last, after the host has received it as the model
        // listener.
        UIStage.getInstance().runWithScene(newLauncherScene);
    }

    @Override
    public void dispose() {
    	UILogTrace.Log("fyh", "application listener dispose:id=" + hashCode());
        Log.i("LFApplicationListener", "Dispose");
    }

    @Override
    public void pause() {
    	UILogTrace.Log("fyh", "application listener pause:id=" + hashCode());
        Log.i("LFApplicationListener", "Pause");
        synchronized (lock) {
            UIStage stage = UIStage.getInstance();
            stage.pause();
        }
    }

    @Override
    public void render() {
        synchronized(lock) {
            final UIStage stage = UIStage.getInstance();
            // Raw delta time is the unsmoothed time since the previous frame.
            stage.act(Gdx.graphics.getRawDeltaTime());
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
		Log.i("LFApplicationListener", "Resize");
		// Example: after creation at 1080x1920, resize(1080, 1920) does nothing, while
		// resize(1920, 1080) disables scene input, records the new size and then re-enables input.
		if (screenWidth != width || screenHeight != height) {

			LauncherUtils.noOp("resize");
			if (launcherScene != null) {
				launcherScene.disableInput();
			}
			screenWidth = width;
			screenHeight = height;
			try {
				UIStage.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (launcherScene != null) {
				launcherScene.enableInput();
			}
		}
    }

    @Override
    public void resume() {
    	UILogTrace.Log("fyh", "application listener resume:id=" + hashCode());
        Log.i("LFApplicationListener", "Resume");
        synchronized(lock) {
            UIStage stage = UIStage.getInstance();
            stage.resume();
        }
    }

    public abstract BaseLauncherScene createLauncherScene();

    /**
     * Returns null once the host has been garbage collected.
     */
    public LauncherSceneCallback getCallback() {
        if (callback != null && callback.get() != null) {
            return callback.get();
        }
        return null;
    }

}
