/*
 * Unchecked exception carrying a message, which is empty when built with no argument.
 */
package com.welsatix.gmsdk;

public class InitFailedException extends RuntimeException {

	/**
	 * Prevent warning
	 */
	private static final long serialVersionUID = 1L;

	public InitFailedException() {
		super("");
	}
	public InitFailedException(String msg){
		super(msg);
	}
}
