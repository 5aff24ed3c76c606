package com.jalleza.gpsattitude;

/**
 * Only the logged notification carries position data, as x and y.
 */
interface PositionDelegate {
	void onPositionChangedNotification();  // delegate display update

	void onPositionAvailableNotification( boolean gpsOK );   // delegate position available handling

	void onPositionLoggedNotification( double x, double y );  // position successfully logged
	 }
