package com.milarix.uiengine.scheduler;

/**
 * Work that {@link UIScheduler} runs for a target.
 */
public interface UITimerTask {
	/**
	 * @param target the object the task was scheduled for
	 * @param elapsed seconds since the task last ran (or since its delay started)
	 */
	public void run(Object target, float elapsed);
}
