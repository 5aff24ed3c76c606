/*
 * Keeps a fixed-capacity ring buffer of 3D points, optionally converting each point's x/y with
 * Geodetic.geogToUTM before storing it. Running X/Y/Z extents are updated on every insert. An
 * average can then be computed over all stored points, optionally re-averaged over a window around
 * that first average. The average must be computed before any standard deviation, which is
 * measured around the stored average. Logical indices run oldest-first and are mapped to physical
 * slots once the buffer has wrapped.
 */
package com.jalleza.gpsattitude;

public class CoordinateCache implements CoordinateCacheDelegate {

    private Coordinate[] coordinates = null;
    private Coordinate origin = null;
    /**
     * Slot the next point is written to; once the buffer is full it also marks the oldest point.
     */
    private int insertIndex = 0;
    private int numCoordinates = 0;
    private int maxNumCoordinates = 0;
    /**
     * Extents cover every point added since the last clear, including points that have since been
     * overwritten; on an empty cache they read 0.
     */
    private double minX = 0.0;
    private double maxX = 0.0;
    private double minY = 0.0;
    private double maxY = 0.0;
    private double minZ = 0.0;
    private double maxZ = 0.0;
    /**
     * Changed only by calculateAverageCoordinate and clear, so it can lag behind newly added
     * points.
     */
    private Coordinate average = null;

    enum CoordTransformation {
        NONE,
        GEOG_UTM,
    }

    /**
     * With GEOG_UTM, each incoming x/y pair is replaced by the converted pair before extents and
     * storage; z is kept as given.
     */
    CoordTransformation trans = CoordTransformation.NONE;

    CoordinateCache(int capacity) {
        maxNumCoordinates = capacity;
        coordinates = new Coordinate[maxNumCoordinates];
        average = new Coordinate();
        trans = CoordTransformation.NONE;
    }

    CoordinateCache(int capacity, CoordTransformation trans) {
        maxNumCoordinates = capacity;
        coordinates = new Coordinate[maxNumCoordinates];
        average = new Coordinate();
        this.trans = trans;
    }

    Coordinate getOrigin() {
        return origin;
    }

    void setOrigin(Coordinate origin) {
        this.origin = origin;
    }

    public void addCoordinate(double x, double y, double z) {
        if (trans == CoordTransformation.GEOG_UTM) {
            // The incoming y is passed as the first argument and x as the second.
            Coordinate c = Geodetic.geogToUTM(y, x);
            x = c.x;
            y = c.y;
        }

        // The first point after construction or clear seeds all six extents, so the stale zeros
        // from clear never enter a min or max.
        if (numCoordinates == 0) {
            minX = x;
            maxX = x;
            minY = y;
            maxY = y;
            minZ = z;
            maxZ = z;
        } else {
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
            if (z < minZ) minZ = z;
            if (z > maxZ) maxZ = z;
        }

        coordinates[insertIndex] = new Coordinate(x, y, z);
        insertIndex++;

        // Wraps to slot 0, so with capacity 3 the fourth point overwrites slot 0.
        if (insertIndex == maxNumCoordinates) {
            insertIndex = 0;
        }
        // The count stops at capacity; from then on each insert replaces the oldest point.
        if (numCoordinates < maxNumCoordinates) {
            numCoordinates++;
        }
    }

    public int getNumCoordinates() {
        return numCoordinates;
    }

    // Maps a logical index (oldest first) to its slot in the ring buffer.
    private int getPhysicalIndex(int i) {
        // Before the buffer fills, logical and physical order match. Once full, rotation starts at
        // insertIndex: with capacity 5 and insertIndex 2, logical 0 maps to slot 2 and logical 3
        // maps to 5 - 5 = slot 0.
        if (i < numCoordinates && numCoordinates == maxNumCoordinates) {
            if (insertIndex > 0) {
                i += insertIndex;
                if (i >= maxNumCoordinates) i -= maxNumCoordinates;
            }
        }
        return i;
    }

    public double getX(int i) {
        // An index at or past the count returns 0.0 rather than a stored value.
        return (i < numCoordinates) ? coordinates[getPhysicalIndex(i)].x : 0.0;
    }

    public double getY(int i) {
        return (i < numCoordinates) ? coordinates[getPhysicalIndex(i)].y : 0.0;
    }

    public double getZ(int i) {
        return (i < numCoordinates) ? coordinates[getPhysicalIndex(i)].z : 0.0;
    }

    public double getMinimumX() {
        return minX;
    }

    public double getMaximumX() {
        return maxX;
    }

    public double getMinimumY() {
        return minY;
    }

    public double getMaximumY() {
        return maxY;
    }

    public double getMinimumZ() {
        return minZ;
    }

    public double getMaximumZ() {
        return maxZ;
    }

    public double getAverageX() {
        return average.x;
    }

    public double getAverageY() {
        return average.y;
    }

    public double getAverageZ() {
        return average.z;
    }

    public void clear() {
        // The array is left as it is; resetting the count is enough to hide its old entries.
        numCoordinates = 0;
        insertIndex = 0;
        minX = 0.0;
        maxX = 0.0;
        minY = 0.0;
        maxY = 0.0;
        minZ = 0.0;
        maxZ = 0.0;
        average.x = 0.0;
        average.y = 0.0;
        average.z = 0.0;
    }

    // Recomputes the average using only points inside a window around the current average,
    // sized as a percentage of the X/Y extent.
    private void calculateCroppedAverageCoordinate(int cropPercent) {
        int count;
        // Dividing by 200 splits the window evenly on both sides: an X extent of 10 with
        // cropPercent 50 gives ±2.5 around the average, a window 5 wide.
        double xrange = cropPercent / 200.0 * (maxX - minX);
        double yrange = cropPercent / 200.0 * (maxY - minY);
        double minAvgY = average.y - yrange;
        double maxAvgY = average.y + yrange;
        double minAvgX = average.x - xrange;
        double maxAvgX = average.x + xrange;
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        if (numCoordinates > 0) {
            count = 0;
            for (int i = 0; i < numCoordinates; ++i) {
                // The comparisons are strict, so if every x is equal, the zero range admits no
                // point and the full average is kept.
                if (coordinates[i].x > minAvgX && coordinates[i].x < maxAvgX && coordinates[i].y > minAvgY && coordinates[i].y < maxAvgY) {
                    x += coordinates[i].x - minX;
                    y += coordinates[i].y - minY;
                    z += coordinates[i].z - minZ;
                    count++;
                }
            }
            // When no point falls inside the window, the plain average from
            // calculateAverageCoordinate stands.
            if (count > 0) {
                average.x = x / count + minX;
                average.y = y / count + minY;
                average.z = z / count + minZ;
            }
        }
    }

    public void calculateAverageCoordinate(boolean crop, int cropPercent) {
        average.x = 0.0;
        average.y = 0.0;
        average.z = 0.0;
        if (numCoordinates > 0) {
            // Summing offsets from the minimum keeps large values such as UTM metres small:
            // 1000000.5 and 1000001.5 sum as 0.5 + 1.5, giving 1.0 + min = 1000001.0.
            for (int i = 0; i < numCoordinates; ++i) {
                average.x += coordinates[i].x - minX;
                average.y += coordinates[i].y - minY;
                average.z += coordinates[i].z - minZ;
            }
            average.x = average.x / numCoordinates + minX;
            average.y = average.y / numCoordinates + minY;
            average.z = average.z / numCoordinates + minZ;
        }
        // Cropping runs only for 1 to 100 percent, and it refines the full average just computed
        // above.
        if (crop && cropPercent > 0 && cropPercent <= 100) {
            calculateCroppedAverageCoordinate(cropPercent);
        }
    }

    public double calculateStandardDeviationX() {
        double x2 = 0.0;
        for (int i = 0; i < numCoordinates; ++i) {
            x2 += (coordinates[i].x - average.x) * (coordinates[i].x - average.x);
        }

        // This is the sample deviation around the stored average, so calculateAverageCoordinate
        // must run first. A single point yields 0.
        return Math.sqrt(x2 / Math.max(numCoordinates - 1, 1));
    }

    public double calculateStandardDeviationY() {
        double y2 = 0.0;
        for (int i = 0; i < numCoordinates; ++i) {
            y2 += (coordinates[i].y - average.y) * (coordinates[i].y - average.y);
        }

        return Math.sqrt(y2 / Math.max(numCoordinates - 1, 1));
    }

    public double calculateStandardDeviationZ() {
        double z2 = 0.0;
        for (int i = 0; i < numCoordinates; ++i) {
            z2 += (coordinates[i].z - average.z) * (coordinates[i].z - average.z);
        }

        return Math.sqrt(z2 / Math.max(numCoordinates - 1, 1));
    }

    @Override
    public boolean geographicals() {
        // Returns false even when the cache converts with GEOG_UTM.
        return false;
    }
}
