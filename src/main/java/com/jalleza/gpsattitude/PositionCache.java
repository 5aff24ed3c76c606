/*
 * Keeps the latest positions in a fixed-size ring buffer, overwriting the oldest once full, and
 * widens a latitude/longitude bounding box with every position added since construction or the
 * last clear. The bounds are never shrunk when an old entry is overwritten. Readers index from
 * oldest to newest through getPhysicalIndex, and any index at or past the count reads as 0.
 */
package com.jalleza.gpsattitude;

class PositionCache
{
	protected GeogPosition [] positions = null;
	protected int insertIndex = 0;
	protected int numPositions = 0;
	protected int maxNumPositions = 0;
	
	public double minLatitude = 0;
	public double maxLatitude = 0;
	public double minLongitude = 0;
	public double maxLongitude = 0;
	
	public PositionCache(int size)
	{
		maxNumPositions = size;
		positions = new GeogPosition[size];
	}
	
	public void addPosition(GeogPosition p)
	{
		// The first position seeds the bounds, so the zero defaults are never taken as a real
		// point.
		if (numPositions == 0)
		{
			minLatitude = p.latitude;
			maxLatitude = p.latitude;
			minLongitude = p.longitude;
			maxLongitude = p.longitude;
		}
		else
		{
			if (p.latitude < minLatitude)
				minLatitude = p.latitude;
			if (p.latitude > maxLatitude)
				maxLatitude = p.latitude;
			if (p.longitude < minLongitude)
				minLongitude = p.longitude;
			if (p.longitude > maxLongitude)
				maxLongitude = p.longitude;
		}
		// Copies the fields, so later changes to the caller's object leave the cache unchanged.
		positions[insertIndex] = new GeogPosition(p.latitude, p.longitude, p.altitude);
		insertIndex++;
		if (insertIndex == maxNumPositions)
			insertIndex = 0;
		// The count stops at capacity, and from then on each add replaces the oldest entry.
		if (numPositions < maxNumPositions)
			numPositions++;
	}
	
	public int getNumPositions()
	{
		return numPositions;
	}
	
	// Maps a logical index onto the ring buffer once it has wrapped around
	private int getPhysicalIndex(int index)
	{
		// The oldest position is at insertIndex. Example: size 5, insertIndex 3 and index 4 give
		// 4 + 3 = 7, which wraps to 2.
		if (index < numPositions && numPositions == maxNumPositions && insertIndex > 0)
		{
			index += insertIndex;
			if (index > maxNumPositions - 1)
				index -= maxNumPositions;
		}
		return index;
	}
	
	public double getLatitude(int index)
	{
		return index < numPositions ? positions[getPhysicalIndex(index)].latitude : 0;
	}
	
	public double getLongitude(int index)
	{
		return index < numPositions ? positions[getPhysicalIndex(index)].longitude : 0;
	}
	
	public void clear()
	{
		// The array keeps its contents, because readers never look past numPositions.
		numPositions = 0;
		insertIndex = 0;
		minLatitude = 0;
		maxLatitude = 0;
		minLongitude = 0;
		maxLongitude = 0;
	}
}
