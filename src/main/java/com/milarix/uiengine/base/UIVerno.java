/*
 * Gives the engine version through static getters as three fixed integers, 1.0.0. The private
 * constructor keeps the class from being instantiated.
 */
package com.milarix.uiengine.base;

/**
 * The engine's version number.
 */
public final class UIVerno
{
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;
	private static final int REVISION_VERSION = 0;

	private UIVerno()
	{
	}

	public static int getMajorVersion()
	{
		return MAJOR_VERSION;
	}

	public static int getMinorVersion()
	{
		return MINOR_VERSION;
	}

	public static int getRevisionVersion()
	{
		return REVISION_VERSION;
	}
}
