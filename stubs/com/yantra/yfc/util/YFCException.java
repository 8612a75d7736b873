/*
 * Stand-in for the platform's YFCException, written for this project: an unchecked exception that
 * carries an error code as its message.
 */
package com.yantra.yfc.util;

/**
 * An error with the platform's error code.
 */
public class YFCException extends RuntimeException {

	/**
	 * @param sErrorCode the error code, such as SCBI9002
	 */
	public YFCException(String sErrorCode) {
		super(sErrorCode);
	}
}
