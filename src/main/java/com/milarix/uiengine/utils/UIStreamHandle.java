/*
 * Pairs a virtual stream with one file name, so the file can be handed around and read later
 * through readBytes.
 */
package com.milarix.uiengine.utils;

/**
 * Names one file of a {@link UIVirtualStream}.
 */
public class UIStreamHandle {
	private final UIVirtualStream virtualStream;
	private final String fileName;

	public UIStreamHandle(UIVirtualStream virtualStream, String fileName) {
		this.virtualStream = virtualStream;
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public UIVirtualStream getVirtualStream() {
		return virtualStream;
	}

	/**
	 * Gives the stream's result as is, so null when the file cannot be read.
	 */
	public byte[] readBytes() {
		return virtualStream.readBytes(fileName);
	}
}
