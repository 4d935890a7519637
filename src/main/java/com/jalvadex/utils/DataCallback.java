/*
 * Callback taking one untyped result object, which the receiver must cast.
 */
package com.jalvadex.utils;

public abstract class DataCallback {
	
	public abstract void run(Object data);
}
