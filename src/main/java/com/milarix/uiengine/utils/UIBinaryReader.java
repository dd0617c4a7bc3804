package com.milarix.uiengine.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the engine's binary data files (AE curve tables, binary models) in the order they were
 * written: big-endian numbers as DataInputStream reads them; strings and arrays carry an int
 * count before their bytes or elements. A read past the end or a failing stream throws a
 * UIRuntimeException.
 */
public class UIBinaryReader {

	private final DataInputStream mStream;

	public UIBinaryReader(DataInputStream stream) {
		mStream = stream;
	}

	/**
	 * Reads a string: an int byte count, then that many bytes of UTF-8.
	 */
	public String readString() {
		try {
			byte[] bytes = new byte[mStream.readInt()];
			mStream.readFully(bytes);
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			throw new UIRuntimeException("Error reading a string", e);
		}
	}

	/**
	 * Reads a float array: an int count, then the floats.
	 */
	public float[] readFloatArray() {
		float[] values = new float[readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = readFloat();
		}
		return values;
	}

	/**
	 * Reads a short array: an int count, then the shorts.
	 */
	public short[] readShortArray() {
		short[] values = new short[readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = readShort();
		}
		return values;
	}

	/**
	 * Reads an int.
	 */
	public int readInt() {
		try {
			return mStream.readInt();
		} catch (IOException e) {
			throw new UIRuntimeException("Error reading an int", e);
		}
	}

	/**
	 * Reads a short.
	 */
	public short readShort() {
		try {
			return mStream.readShort();
		} catch (IOException e) {
			throw new UIRuntimeException("Error reading a short", e);
		}
	}

	/**
	 * Reads a float.
	 */
	public float readFloat() {
		try {
			return mStream.readFloat();
		} catch (IOException e) {
			throw new UIRuntimeException("Error reading a float", e);
		}
	}

	/**
	 * Closes the stream.
	 */
	public void close() {
		try {
			mStream.close();
		} catch (IOException e) {
			throw new UIRuntimeException("Error closing the stream", e);
		}
	}
}
