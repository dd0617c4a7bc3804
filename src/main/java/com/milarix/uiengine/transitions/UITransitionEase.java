package com.milarix.uiengine.transitions;

import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * A transition that eases the action it runs.
 */
public interface UITransitionEase {
	/**
	 * @param action the transition's action
	 * @return the eased action
	 */
	UIActionInterval easeActionWithAction(UIActionInterval action);
}
