/*
 * Contract for feeding in heading, pitch and roll samples and reading back the resulting values
 * and the sample count.
 */
package com.jalleza.gpsattitude;

interface HPRDelegate {
	void onHPRChangedNotification(double heading, double pitch, double roll);
	double getHeading();
	double getPitch();
	double getRoll();
	int getNumValues();
	void clear();
}
