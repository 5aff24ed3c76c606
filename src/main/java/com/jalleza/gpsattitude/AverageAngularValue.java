package com.jalleza.gpsattitude;

/** Class for taking the average of a set of angles. */
class AverageAngularValue
{
	private double[] values=null;	//	The current set of values to be averaged
	private int curIndex=0;			//	The index of the window element in which the next value is to be stored
	private int numValues=0;		//	The current number of values stored in the window
	private int maxNumValues=0;		//	The maximum number of values (window size)
	
	/** The main constructor 
	 * @param size - The size of the window.
	 */
	AverageAngularValue(int size) 
	{
		// size must be at least 1, because addValue and getAverageValue index values[0].
		maxNumValues=size;
		values=new double[size];
	}

	/** Add a value for averaging.
	 * @param value - The value.
	 */
	void addValue(double value)
	{
		values[curIndex]=value;
		// Negative inputs are shifted up by 360, so -10 is stored as 350.
		if (values[curIndex]<0)
			values[curIndex]+=360;
		++curIndex;
		if (curIndex==maxNumValues)
			curIndex=0;
		// Once the window is full, the count stays at its size and the oldest value is
		// overwritten.
		if (++numValues>maxNumValues)
			numValues=maxNumValues;
	}

	/** Get the circular mean of the angles, from the sums of their sines and cosines.
	 * @return The average in degrees.
	 */
	double getAverageValue()
	{
		double rc;
		// Vector averaging handles wrap-around: 350 and 10 average to 0, not 180.
		if (numValues>1)										//	Use vector averaging if more that one value is available
		{
			double	sumCos=0,sumSin=0;
			for (int i=0;i<numValues;++i)
			{
				double radians=Math.toRadians(values[i]);
				sumCos+=Math.cos(radians);
				sumSin+=Math.sin(radians);
			}
			// atan2 returns -180..180, so the average can be negative even though the stored
			// values aren't.
			rc=Math.toDegrees(Math.atan2(sumSin,sumCos));
		}
		else
			rc=values[0];										//	Use the single value
		return rc;
	}	

	/** Get the current number of values stored in the averager.
	 * @return The number of values.
	 */
	int getNumValues(){return numValues;}
	
	/** Clear the averaging window. */
	void clear(){curIndex=numValues=0;} 
};
