package com.jalleza.gpsattitude;

import java.util.Date;

// interface for sending position and attitude on to consuming classes

interface PositionInputDelegate {
	/**
	 * Carries a full fix: fix time, position, accuracy, speed, heading and number of satellites.
	 * onHPRChangedNotification carries attitude alone, without position.
	 */
	void onPositionChangedNotification( Date fixTime,
	                double latitude, double longitude, double altitude,
	                double accuracy, double speed, double heading, int numSat );   // delegate position changed (i.e. new fix available)

	void onPositionAvailableNotification( boolean gpsOk, boolean hprOk ); // delegate position/HPR available (for notifiee position/attitude readings)

	void onHPRChangedNotification( double heading, double pitch, double roll );   // delegate heading/pitch/roll changed (i.e. new reading available)
}
