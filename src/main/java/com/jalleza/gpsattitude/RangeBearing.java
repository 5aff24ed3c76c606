/*
 * Holds a range and bearing and fills them from two latitude/longitude pairs through
 * Location.distanceBetween, with helpers for the reverse bearing and for bringing bearings into 0
 * to 360.
 */
package com.jalleza.gpsattitude;

import android.location.Location;

/*
 Range (metres) and bearing (degrees, 0 = north) between two positions.
 */
class RangeBearing {
	
	double range, bearing;
	private static double tolerance = 0.00001;

	RangeBearing() {
		this.range = 0.0;
		this.bearing = 0.0;
	}

	RangeBearing(double r, double b) {
		this.range = r;
		this.bearing = b;
	}
	
	void calcRangeAndBearing(double lat1, double lon1, double lat2, double lon2) {
		// Bearing is measured to (lat2, lon2) from (lat1, lon1)	
		if(Maths.doubleIsZero(lat1 - lat2, tolerance) && Maths.doubleIsZero(lon1 - lon2, tolerance)) {
			// coincident positions give zero range and bearing
			this.range = 0.0;
			this.bearing = 0.0;
		}
		else {
			try {
				float[] results = new float[3];
				
				Location.distanceBetween(lat1, lon1, lat2, lon2, results);
				
				this.range = results[0];
				this.bearing = results[1];
				
				// distanceBetween gives the initial bearing from -180 to 180, so -90 becomes 270.
				if(this.bearing < 0.0)
					this.bearing = this.bearing + 360.0;
			}
			catch(Exception e) {
				this.range = 0.0;
				this.bearing = 0.0;
			}
		}
	}

	void calcRangeAndBearing(GeogPosition p1, GeogPosition p2) {
		calcRangeAndBearing(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
	}
	
	double getReverseBearing() {
		double rb = this.bearing + 180.0;
		
		// For example, a bearing of 200 gives 20, while 180 gives 360, not 0.
		return (rb > 360.0)?(rb - 360.0):rb;
	}

	static double normalizeBearing(double b) {
		// 360 is left as is, and -30 becomes 330.
		while(b < 0)
			b += 360.0;
		
		while(b > 360.0)
			b -= 360.0;
		
		return b;
	}
}
