/*
 * Adds two values to the plain file setting, module and id, for BigImageFileTransfer to read back.
 * Both are fixed in the constructor and have no setters.
 */
package com.tortemex.sdk.bigpic;

import com.tortemex.sdk.util.MUFileTransferSetting;

/**
 * A remote image for BigImageFileTransfer. module picks the landing folder (2 = detail image), and
 * id goes back with the broadcast.
 */
public class BigImageTransferSetting extends MUFileTransferSetting {
	private int module;
	private String id;

	public BigImageTransferSetting(String fileName, int module, String id) {
		super(fileName);
		this.module = module;
		this.id = id;
	}

	public int getModule() {
		return module;
	}

	public String getId() {
		return id;
	}
}
