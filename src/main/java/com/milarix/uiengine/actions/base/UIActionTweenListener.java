package com.milarix.uiengine.actions.base;

/**
 * Receives the values of a {@link UIActionTween}.
 */
public interface UIActionTweenListener {
	/**
	 * Called at each update of the tween.
	 * @param value the current value, from the tween's start value to its end value
	 * @param key the key given to {@link UIActionTween#obtain}
	 * @param target the target given to {@link UIActionTween#obtain}, may be null
	 */
	void updateTweenAction(float value, String key, Object target);
}
