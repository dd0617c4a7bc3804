package com.milarix.uiengine.base;

/**
 * Nodes that draw with their own GL blend function (source and destination factors).
 */
public interface UIBlendProtocol
{
	public void setBlendFunction(int src, int dst);

	public void setBlendSrcFunction(int src);

	public void setBlendDstFunction(int dst);

	public int getBlendSrcFunction();

	public int getBlendDstFunction();
}
