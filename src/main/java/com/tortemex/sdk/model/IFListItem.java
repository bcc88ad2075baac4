/*
 * String accessors that every list entry exposes, including its identifier.
 */
package com.tortemex.sdk.model;

public interface IFListItem {
	public String getTimeStamp();
	public String getId();
	public String getInc();
	public String getGood();
	public String getSec();
}
