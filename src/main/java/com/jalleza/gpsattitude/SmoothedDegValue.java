/*
 * Smooths an angle over the last size samples, recomputing smoothedValue in [0, 360) on each
 * addValue.
 */
package com.jalleza.gpsattitude;

class SmoothedDegValue
{
	protected double [] values = null;
	protected int curIndex = 0;
	protected int numValues = 0; 
	protected int maxNumValues = 0;
	
	public double smoothedValue = 0;
	
	public SmoothedDegValue(int size)
	{
		maxNumValues = size; 
		values = new double[size];
	}
	
	public void addValue(double value)
	{
		values[curIndex] = value;
		// Store angles in the range [0, 360)
		if (values[curIndex] < 0)
			values[curIndex] += 360;
		curIndex++;
		if (curIndex == maxNumValues)
			curIndex = 0;
		numValues++;
		if (numValues > maxNumValues)
			numValues = maxNumValues;
		if (numValues > 1)
		{
			// The mean of the angles' unit vectors, so 350 and 10 give 0, not 180.
			double sumSin = 0, sumCos = 0;
			// Slots 0 to numValues-1 are exactly the stored window, and the order of the sum does
			// not matter.
			for (int i = 0; i < numValues; i++)
			{
				sumSin += Math.sin(Math.toRadians(values[i]));
				sumCos += Math.cos(Math.toRadians(values[i]));
			}
			smoothedValue = Math.toDegrees(Math.atan2(sumSin, sumCos));
			if (smoothedValue < 0)
				smoothedValue += 360;
		}
		else
			smoothedValue = values[0];
	}
}
