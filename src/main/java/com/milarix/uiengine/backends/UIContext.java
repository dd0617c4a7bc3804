package com.milarix.uiengine.backends;

/**
 * The platform the engine runs on (Gdx.cntx): its contexts, threads and processes.
 */
public interface UIContext {
	public Object getActivityContext();

	public Object getApplicationContext();

	public Object getKeyguardContext();

	/** @return a class loader for the code in the given archive, or null */
	public ClassLoader getClassLoader(String archiveName);

	public void runOnGLThreadSafely(Runnable action);

	public void runOnUIThreadSafely(Runnable action);

	/** @return whether the application with the given flattened component name was started */
	public boolean startApplicationSafely(String componentName, Object flag);

	public void terminateProcess();
}
