/*
 * Contract for receiving tagged log data and reporting how many lines have been logged.
 */
package com.jalleza.gpsattitude;

interface LogDataDelegate {
	void logData(String tag, String data);
	int getNumLines();
}
