package com.milarix.uiengine.base;

/**
 * Objects that can copy themselves. A subclass passes its new instance down in a UIZone so that
 * each class of the hierarchy fills in its own fields of the same copy.
 */
public interface UICopying
{
	public Object copyWithZone(UIZone zone);
}
