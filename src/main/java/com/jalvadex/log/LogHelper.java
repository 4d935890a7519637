/*
 * Returns a subclass's log text only while logging is enabled, otherwise null.
 */
package com.jalvadex.log;

public abstract class LogHelper{
	 
	public String getLog(){
		return Log.enabled()?logValue():null;
	}
	
	public abstract String logValue();
	
}
