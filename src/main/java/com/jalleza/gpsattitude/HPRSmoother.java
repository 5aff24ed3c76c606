/*
 * Smooths heading, pitch and roll by feeding each sample into its own AverageAngularValue of the
 * same window size, then shifting each average into the range its getter reports.
 */
package com.jalleza.gpsattitude;

public class HPRSmoother implements HPRDelegate {

	private AverageAngularValue headingValue = null;
	private AverageAngularValue pitchValue = null;
	private AverageAngularValue rollValue = null;
	
	HPRSmoother(int numValues) {
		headingValue = new AverageAngularValue(numValues);
		pitchValue = new AverageAngularValue(numValues);
		rollValue = new AverageAngularValue(numValues);
	}
	
	@Override
	public void onHPRChangedNotification(double heading, double pitch, double roll) {
		headingValue.addValue(heading);
		pitchValue.addValue(pitch);
		rollValue.addValue(roll);
	}

	@Override
	public double getHeading() {
		double ret = headingValue.getAverageValue();
		// Non-positive averages gain 360, so 0 is reported as 360 and -10 as 350.
		if (!(ret > 0.0)) {
			ret += 360.0;
		}
		return ret;		
	}

	@Override
	public double getPitch() {
		double ret = pitchValue.getAverageValue();
		// Averages above 180 wrap to negative, so 350 becomes -10.
		if (ret > 180.0) {
			ret -= 360.0;
		}
		return ret;		
	}

	@Override
	public double getRoll() {
		double ret = rollValue.getAverageValue();
		if (ret > 180.0) {
			ret -= 360.0;
		}
		return ret;		
	}

	@Override
	public int getNumValues() {
		// All three averages are always fed together, so the heading count stands for the others.
		return headingValue.getNumValues();
	}

	@Override
	public void clear() {
		headingValue.clear();
		pitchValue.clear();
		rollValue.clear();
	}

}
