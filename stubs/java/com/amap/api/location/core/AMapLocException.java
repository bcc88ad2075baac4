// Stands in for the AMap location SDK 1.x's AMapLocException: error code 0 is success, a described error has code 1.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int mErrorCode;

	public AMapLocException() {
		mErrorCode = 0;
	}

	public AMapLocException(String message) {
		super(message);
		mErrorCode = 1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
