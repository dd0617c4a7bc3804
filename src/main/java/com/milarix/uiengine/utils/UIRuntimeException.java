/*
 * Unchecked exception for the UI engine; its four constructors hand the message and cause
 * unchanged to RuntimeException.
 */
package com.milarix.uiengine.utils;

public final class UIRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = -9160613756633607748L;
	
	public UIRuntimeException()
	{
		super();
	}
			
	public UIRuntimeException(String message)
	{
		super(message);
	}
	
	public UIRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
			
	public UIRuntimeException(Throwable cause)
	{
		super(cause);
	}
}
