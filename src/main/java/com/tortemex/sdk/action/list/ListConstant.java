/*
 * The default page size, also the time-mode replace-all threshold.
 */
package com.tortemex.sdk.action.list;

public class ListConstant {
	public static int LIST_SIZE = 45;
}
