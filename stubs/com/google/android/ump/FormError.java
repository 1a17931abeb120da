package com.google.android.ump;

/** Stand-in for the consent SDK (not served): why an update or a form failed. */
public class FormError {
	private final int errorCode;
	private final String message;

	FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
