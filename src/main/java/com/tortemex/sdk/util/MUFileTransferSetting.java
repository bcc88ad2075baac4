/*
 * Holds the remote file name, set once in the constructor and only read afterwards.
 */
package com.tortemex.sdk.util;

/**
 * The remote file MUFileTransfer fetches; the local name is taken from its URL.
 */
public class MUFileTransferSetting {
	private String fileName;

	public MUFileTransferSetting(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
