package com.jalleza.gpsattitude;

import java.util.Date;

// interface for sending position and attitude on to consuming classes

interface PositionInputDelegate {
	/**
	 * Carries a full fix: position, attitude, fix time and quality. onHPRChangedNotification
	 * carries attitude alone, without position.
	 */
	void onPositionChangedNotification( Date fixTime,
	                double x, double y, double z,
	                double pitch, double roll, double heading, int fixQuality );   // delegate position changed (i.e. new fix available)

	void onPositionAvailableNotification( boolean positionAvailable, boolean hprUsed ); // delegate position/HPR available (for notifiee position/attitude readings)

	void onHPRChangedNotification( double pitch, double roll, double heading );   // delegate heading/pitch/roll changed (i.e. new reading available)
}
