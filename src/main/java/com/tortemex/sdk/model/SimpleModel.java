/*
 * state and msg stay strings, so callers read or parse state themselves.
 */
package com.tortemex.sdk.model;

/**
 * Reply envelope for calls whose data is not needed. It declares no data field, so subclasses can
 * declare their own.
 */
public class SimpleModel {
	public String state;
	public String msg;
}
