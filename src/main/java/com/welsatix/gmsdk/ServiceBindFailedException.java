/*
 * Unchecked exception for a failed service bind; the no-argument constructor supplies a fixed
 * default message.
 */
package com.welsatix.gmsdk;

public class ServiceBindFailedException extends RuntimeException {

	/**
	 * Prevent warning
	 */
	private static final long serialVersionUID = 1L;
	
	public ServiceBindFailedException(){
		this("Service绑定异常。");
	}
	public ServiceBindFailedException(String msg){
		super(msg);
	}

}
