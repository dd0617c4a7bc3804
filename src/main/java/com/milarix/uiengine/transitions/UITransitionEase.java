package com.milarix.uiengine.transitions;

import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * A transition that lets its action be eased: it wraps the transition's action before running it.
 */
public interface UITransitionEase {

	UIActionInterval easeActionWithAction(UIActionInterval action);
}
