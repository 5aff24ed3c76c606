/*
 * Keeps the last maxNumPositions geographic positions in a ring buffer, reading x as longitude, y
 * as latitude and z as altitude, and tracks the minimum and maximum on each axis. Once the buffer
 * is full, addCoordinate overwrites the oldest slot, and the index getters turn chronological
 * order into buffer slots through getPhysicalIndex. The average is computed only when
 * calculateAverageCoordinate runs. Until it has been called after the latest additions, the
 * average getters and the standard deviations, which read that stored average, give stale or zero
 * results.
 */
package com.jalleza.gpsattitude;

public class GeogPositionCache implements CoordinateCacheDelegate {

	private GeogPosition[] positions = null;
	private int insertIndex = 0;
	private int numPositions = 0;
	private int maxNumPositions = 0;
	private double minLatitude = 0.0;
	private double maxLatitude = 0.0;
	private double minLongitude = 0.0;
	private double maxLongitude = 0.0;
	private double minAltitude = 0.0;
	private double maxAltitude = 0.0;
	private GeogPosition average = null;
	
	/**
	 * numElements must be at least one, because addCoordinate writes positions[insertIndex] before
	 * it checks for wrap-around.
	 */
	GeogPositionCache(int numElements) {
		maxNumPositions = numElements;
		positions = new GeogPosition[maxNumPositions];
		average = new GeogPosition();
	}

	@Override
	public boolean geographicals() {
		return true;
	}

	@Override
	public void addCoordinate(double x, double y, double z) {
		// The first coordinate after construction or clear sets all six bounds, and later ones can
		// only widen them. The bounds therefore cover every coordinate added since the last clear,
		// including ones already overwritten in the buffer.
		if (numPositions == 0) {
			minLatitude = y;
			maxLatitude = y;
			minLongitude = x;
			maxLongitude = x;
			minAltitude = z;
			maxAltitude = z;
		} else {
			if (y < minLatitude) {
				minLatitude = y;
			}			
			if (y > maxLatitude) {
				maxLatitude = y;
			}	
			if (x < minLongitude) {
				minLongitude = x;
			}
			if (x > maxLongitude) {
				maxLongitude = x;
			}			
			if (z < minAltitude) {
				minAltitude = z;
			}	
			if (z > maxAltitude) {
				maxAltitude = z;
			}		
		}
		positions[insertIndex] = new GeogPosition(y,x,z);
		insertIndex++;
		if (insertIndex == maxNumPositions) {
			insertIndex = 0;
		}
		// numPositions stops growing at capacity; from then on insertIndex also marks the oldest
		// entry.
		if (numPositions < maxNumPositions) {
			numPositions++;
		}
	}

	@Override
	public int getNumCoordinates() {
		return numPositions;
	}

	// Maps a chronological index to its slot in the ring buffer once it is full
	private int getPhysicalIndex(int index) {
		int ret = index;
		// Only a full buffer with insertIndex above zero is rotated. With capacity 5 after 7
		// additions, insertIndex is 2, so index 0 maps to slot 2 and index 4 to 6 - 5 = 1.
		if ((index < numPositions) && (numPositions == maxNumPositions) && (insertIndex > 0)) {
			ret += insertIndex;
			if (ret >= maxNumPositions) {
				ret -= maxNumPositions;
			}
		}
		return ret;
	}
	
	@Override
	public double getX(int index) {
		// Indexes at or past numPositions give 0.0 instead of failing.
		return ((index < numPositions) ? positions[getPhysicalIndex(index)].longitude : 0.0);
	}

	@Override
	public double getY(int index) {
		return ((index < numPositions) ? positions[getPhysicalIndex(index)].latitude : 0.0);
	}

	@Override
	public double getZ(int index) {
		return ((index < numPositions) ? positions[getPhysicalIndex(index)].altitude : 0.0);
	}

	@Override
	public double getMinimumX() {
		return minLongitude;
	}

	@Override
	public double getMaximumX() {
		return maxLongitude;
	}

	@Override
	public double getMinimumY() {
		return minLatitude;
	}

	@Override
	public double getMaximumY() {
		return maxLatitude;
	}

	@Override
	public double getMinimumZ() {
		return minAltitude;
	}

	@Override
	public double getMaximumZ() {
		return maxAltitude;
	}

	@Override
	public double getAverageX() {
		return average.longitude;
	}

	@Override
	public double getAverageY() {
		return average.latitude;
	}

	@Override
	public double getAverageZ() {
		return average.altitude;
	}

	@Override
	public double calculateStandardDeviationX() {
		double ret = 0.0;
		// Slots are summed in buffer order, which does not change the total. Dividing by n - 1,
		// with a floor of 1, gives the sample deviation and avoids dividing by zero for one or no
		// positions.
		for (int i = 0; i < numPositions; i++) {			
			ret += (positions[i].longitude - average.longitude) * (positions[i].longitude - average.longitude);
		}
		ret /= Math.max(numPositions - 1, 1);
		return Math.sqrt(ret);
	}

	@Override
	public double calculateStandardDeviationY() {
		double ret = 0.0;
		for (int i = 0; i < numPositions; i++) {			
			ret += (positions[i].latitude - average.latitude) * (positions[i].latitude - average.latitude);
		}
		ret /= Math.max(numPositions - 1, 1);
		return Math.sqrt(ret);

	}

	@Override
	public double calculateStandardDeviationZ() {
		double ret = 0.0;
		for (int i = 0; i < numPositions; i++) {			
			ret += (positions[i].altitude - average.altitude) * (positions[i].altitude - average.altitude);
		}
		ret /= Math.max(numPositions - 1, 1);
		return Math.sqrt(ret);
	}

	@Override
	public void clear() {
		// Old array entries stay in place but can no longer be reached, since every reader stops
		// at numPositions.
		numPositions = 0;
		insertIndex = 0;
		minLatitude = 0.0;
		maxLatitude = 0.0;
		minLongitude = 0.0;
		maxLongitude = 0.0;
		minAltitude = 0.0;
		maxAltitude = 0.0;
		average.latitude = 0.0;
		average.longitude = 0.0;
		average.altitude = 0.0;
	}
	
	private void calculateCroppedAveragePosition(int croppingPercent) {
		double cropPercent = croppingPercent;
		// Dividing by 200 halves the percentage, so the window around the average spans
		// croppingPercent of each range in total. With a latitude range of 0.002 and 50 percent,
		// the half-width is 0.0005.
		cropPercent /= 200.0;
		double latitudeDiff = (maxLatitude - minLatitude) * cropPercent;
		double longitudeDiff = (maxLongitude - minLongitude) * cropPercent;		
		double avgLatMinus = average.latitude - latitudeDiff;
		double avgLatPlus = average.latitude + latitudeDiff;
		double avgLongMinus = average.longitude - longitudeDiff;
		double avgLongPlus = average.longitude + longitudeDiff;
		if (numPositions > 0) {
			double latD = 0.0;
			double longD = 0.0;
			double altD = 0.0;
			int count = 0;
			for (int i = 0; i < numPositions; i++) {
				// The bounds are strict and altitude is not filtered. If an axis has zero range
				// the window is empty, count stays 0 and the uncropped average is kept.
				if ((positions[i].latitude > avgLatMinus) && (positions[i].latitude < avgLatPlus) && (positions[i].longitude > avgLongMinus) && (positions[i].longitude < avgLongPlus)) {
					latD += positions[i].latitude - minLatitude;
					longD += positions[i].longitude - minLongitude;
					altD += positions[i].altitude - minAltitude;
					count++;
				}
			}
			if (count > 0) {
				average.latitude = (latD / count) + minLatitude; 
				average.longitude = (longD / count) + minLongitude;
				average.altitude = (altD / count) + minAltitude;
			}			
		}
	}

	@Override
	public void calculateAverageCoordinate(boolean crop, int croppingPercent) {
		average.latitude = 0.0;
		average.longitude = 0.0;
		average.altitude = 0.0;
		if (numPositions > 0) {
			for (int i = 0; i < numPositions; i++) {
				// Summing offsets from each minimum rather than raw coordinates keeps the sums
				// small, which limits rounding error over many positions; the minimum is added
				// back after dividing.
				average.latitude += positions[i].latitude - minLatitude;
				average.longitude += positions[i].longitude - minLongitude;
				average.altitude += positions[i].altitude - minAltitude;
			}
			average.latitude = (average.latitude / numPositions) + minLatitude;
			average.longitude = (average.longitude / numPositions) + minLongitude; 
			average.altitude = (average.altitude / numPositions) + minAltitude;
			if (crop && (croppingPercent > 0) && (croppingPercent <= 100)) {
				calculateCroppedAveragePosition(croppingPercent);
			}
		}
	}
}
