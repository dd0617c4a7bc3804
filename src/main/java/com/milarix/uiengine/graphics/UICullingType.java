package com.milarix.uiengine.graphics;

/**
 * Which faces a page transition culls.
 */
public enum UICullingType {
	CULLING_TYPE_NONE,
	CULLING_TYPE_BACK,
	CULLING_TYPE_FRONT,
	CULLING_TYPE_FRONT_AND_BACK
}
