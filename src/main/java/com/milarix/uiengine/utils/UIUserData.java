package com.milarix.uiengine.utils;

/**
 * Free slots a node carries for its owner (UINode.getUserData): an object and a float.
 */
public class UIUserData {
	public Object object;
	public float value;
}
