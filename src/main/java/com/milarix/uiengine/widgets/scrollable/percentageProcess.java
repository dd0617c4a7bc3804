/*
 * Contract for a stepped progress value that can be reset and polled.
 */
package com.milarix.uiengine.widgets.scrollable;

public interface percentageProcess 
{
	public boolean IsGoing();
	public void reset();
	public float getStepVal();
}
