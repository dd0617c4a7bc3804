/*
 * Unchecked counterpart of UIMpBundleException for service failures, with the same message, cause
 * and type code pattern and its own codes 0 to 3, so callers need not declare it.
 */
package com.milarix.uiengine.extensions.microplugin;

public class UIMpServiceException extends RuntimeException {
	public static final int UNSPECIFIED = 0;

	public static final int UNREGISTERED = 1;

	public static final int FACTORY_ERROR = 2;

	public static final int FACTORY_EXCEPTION = 3;

	private static final long serialVersionUID = -299118220747995926L;

	/**
	 * Fixed at construction; defaults to UNSPECIFIED.
	 */
	private final int type;

	public UIMpServiceException(String message) {
		this(message, UNSPECIFIED);
	}

	public UIMpServiceException(String message, int type) {
		super(message);

		this.type = type;
	}

	public UIMpServiceException(String message, int type, Throwable e) {
		super(message, e);

		this.type = type;
	}

	public UIMpServiceException(String message, Throwable e) {
		this(message, UNSPECIFIED, e);
	}

	public int getType() {
		return type;
	}
}
