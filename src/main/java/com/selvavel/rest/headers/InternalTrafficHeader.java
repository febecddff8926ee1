/*
 * Holds one HTTP header name as a shared string constant.
 */
package com.selvavel.rest.headers;

public class InternalTrafficHeader {

	/**
	 * Static and final, so callers read it without creating an instance.
	 */
	public final static String KEY = "X-Selvavel-Internal-Traffic";

}
