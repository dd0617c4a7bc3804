package com.android.launcher.sdk10;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The launcher activity: it hosts the engine and receives the model's binds. Its template hooks
 * come with the launcher core.
 */
public abstract class Launcher extends AndroidApplication implements LauncherModel.Callbacks {
}
