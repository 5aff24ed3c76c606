/*
 * Read-only accessors for position configuration: offsets, heading/pitch/roll corrections, TCP
 * target, log formats and log triggers. Numeric settings are returned as strings and switches as
 * booleans.
 */
package com.jalleza.gpsattitude;

// interface for updating and presenting configuration data

interface PositionConfigDelegate {
	String getName();
	String getOffsetX();
	String getOffsetY();
	String getOffsetZ();
	boolean getLogAsCSV();
	boolean getLogAsXML();
	boolean getLogAsJSON();
	String getHeadingCorrection();
	String getPitchCorrection();
	String getRollCorrection();
	boolean getTCPSendData();
	String getTCPAddress();
	String getTCPPort();
	boolean getLogByTime();
	/**
	 * Each log-by switch is paired with a string interval.
	 */
	String getLogByTimeInterval();
	boolean getLogByFix();
	String getLogByFixInterval();
	boolean getLogByDistance();
	String getLogByDistanceInterval();
	boolean getLogDataToFile();
	boolean getOffsetPosition();
	boolean getHPRCorrection();
	boolean getHeadingViaKeyboard();
	String getKeyboardHeading();
}
