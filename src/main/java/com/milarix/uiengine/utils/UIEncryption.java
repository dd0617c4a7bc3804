package com.milarix.uiengine.utils;

/**
 * The engine's hidden data (.lqsh shaders) is encrypted. No decoder is shipped: decryptBytes
 * gives null (no data), and the plain files (.glsl) that the callers look for first are used.
 */
public final class UIEncryption {
	private UIEncryption() {
	}

	public static byte[] decryptBytes(byte[] data) {
		return null;
	}
}
