/*
 * Checked exception for bundle lifecycle and archive failures that carries an int type code from
 * the constants below alongside the message and optional cause.
 */
package com.milarix.uiengine.extensions.microplugin;

public class UIMpBundleException extends Exception {
	public static final int UNSPECIFIED = 0;

	public static final int UNSUPPORTED_OPERATION = 1;

	public static final int INVALID_OPERATION = 2;

	public static final int MANIFEST_ERROR = 3;

	public static final int RESOLVE_ERROR = 4;

	public static final int ACTIVATOR_ERROR = 5;

	public static final int DUPLICATE_BUNDLE_ERROR = 6;

	public static final int READ_ERROR = 7;

	private static final long serialVersionUID = 3932376818426806221L;

	/**
	 * Set once at construction; the constructors without a type argument use UNSPECIFIED (0).
	 */
	private final int type;

	public UIMpBundleException(String message) {
		this(message, UNSPECIFIED);
	}

	public UIMpBundleException(String message, int type) {
		super(message);

		this.type = type;
	}

	public UIMpBundleException(String message, int type, Throwable e) {
		super(message, e);

		this.type = type;
	}

	public UIMpBundleException(String message, Throwable e) {
		this(message, UNSPECIFIED, e);
	}

	/**
	 * Lets callers branch on the failure kind, for example READ_ERROR (7) from an asset open.
	 */
	public int getType() {
		return type;
	}
}
