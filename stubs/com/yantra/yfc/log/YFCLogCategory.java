/*
 * Stand-in for the platform's YFCLogCategory, written for this project: hands on to
 * java.util.logging.
 */
package com.yantra.yfc.log;

import java.util.logging.Logger;

/**
 * A logger for one class.
 */
public class YFCLogCategory {

	/**
	 * The logger that writes the messages
	 */
	Logger oLogger;

	/**
	 * @return the logger of the class
	 */
	public static YFCLogCategory instance(Class<?> oClass) {
		YFCLogCategory oCategory = new YFCLogCategory();
		oCategory.oLogger = Logger.getLogger(oClass.getName());
		return oCategory;
	}

	/**
	 * Logs the message at level INFO.
	 */
	public void info(Object oMessage) {
		oLogger.info(String.valueOf(oMessage));
	}

	/**
	 * Logs the message at level FINE.
	 */
	public void debug(Object oMessage) {
		oLogger.fine(String.valueOf(oMessage));
	}
}
