package com.milarix.uiengine.utils;

/**
 * A set of named files kept somewhere other than the file system, such as the entries of a
 * micro-plugin archive.
 */
public interface UIVirtualStream {
	/** @return the whole content of the file, or null if it cannot be read */
	public byte[] readBytes(String fileName);

	/** @return the number of bytes written */
	public int writeBytes(String fileName, byte[] data, int offset, int size, boolean append);
}
