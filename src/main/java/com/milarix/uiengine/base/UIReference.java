package com.milarix.uiengine.base;

/**
 * Manual reference counting: retain() adds a reference, release() drops one (the holder
 * disposes itself when the count reaches 0), autorelease() hands one release to the current
 * autorelease pool.
 */
public interface UIReference
{
	public UIReference retain();

	public void release();

	public UIReference autorelease();

	public int getReferenceCount();
}
