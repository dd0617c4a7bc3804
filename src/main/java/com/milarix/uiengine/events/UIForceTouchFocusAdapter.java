package com.milarix.uiengine.events;

/**
 * Marks a listener whose touch focus is kept when the stage cancels the touch focuses of others
 * (UIStage.cancelTouchFocus and cancelTouchFocusExcept skip it).
 */
public class UIForceTouchFocusAdapter extends UIInputListener {
}
