/*
 * Checked exception pairing an integer error code with its message.
 */
package com.renrolix.sdk;

public class SdkException extends Exception {
	private int code;

	public SdkException(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

}
