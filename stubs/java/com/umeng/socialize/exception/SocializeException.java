/*
 * Stand-in for the Umeng social SDK's error of a sign-in.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
