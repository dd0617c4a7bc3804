package com.milarix.uiengine.actions.base;

/**
 * An action whose amplitude can be scaled by a rate from 0 to 1.
 */
public interface UIActionAmpable {
	/**
	 * @return the amplitude rate(float)
	 */
	float getAmplitudeRate();

	/**
	 * @param amplitudeRate the amplitude rate(float)
	 */
	void setAmplitudeRate(float amplitudeRate);
}
