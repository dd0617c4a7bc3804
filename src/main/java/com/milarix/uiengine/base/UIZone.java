package com.milarix.uiengine.base;

/**
 * Carries the copy under construction through copyWithZone(UIZone).
 */
public class UIZone
{
	/** the copy a subclass has already created, or null */
	public Object mCopyObject;

	public UIZone(Object copyObject)
	{
		mCopyObject = copyObject;
	}
}
