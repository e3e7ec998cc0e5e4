/*
 * Declares two fixed public strings that other classes read through static fields.
 */
package com.welsatix.gmsdk.remoteinterface;

public class PublicConst {
	
	public static final String ACTION_YXDR = "com.welsatix.yxdr";
	public static final String ACTION_SDK = "com.welsatix.gmsdk";
}
