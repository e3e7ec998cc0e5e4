/*
 * Constants shared by the session recorder: MAXINTERVAL is 30000 ms because test is false, and
 * ONRESUME and ONPAUSE are state markers compared as strings.
 */
package com.openfeint.actionCollection;

public interface Symbol {

	boolean test = false;

	int MAXINTERVAL = (test ? 10000 : 30000);
	String LASTTIME = "lastTime";
	String CREATETIME = "createTime";
	String TAG = "Symbol";
	String ONRESUME = "true";
	String ONPAUSE = "false";
	String ROW_SEPERATOR = "@";
	String COL_SEPERATOR = ",";
	int MAXCOUNT = 100;
	String DATE_SEPERATOR = "-";
	String TIME_SEPERATOR = ":";

}
