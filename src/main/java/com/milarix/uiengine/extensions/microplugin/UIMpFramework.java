package com.milarix.uiengine.extensions.microplugin;

/**
 * The framework is the system bundle (id 0): starting it initializes the framework and gives it
 * the context through which bundles are installed and services are found; stopping it stops every
 * active bundle and finalizes the framework.
 */
public interface UIMpFramework extends UIMpBundle {
	public void frameworkFinalize() throws UIMpBundleException;

	public void frameworkInitialize() throws UIMpBundleException;
}
