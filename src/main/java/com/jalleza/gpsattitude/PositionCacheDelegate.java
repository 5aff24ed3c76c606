/*
 * Declares a package-private contract for a store of positions: they are added as latitude,
 * longitude and altitude, and are read back by index as X, Y and Z, with minimum, maximum and
 * average values.
 */
package com.jalleza.gpsattitude;

interface PositionCacheDelegate {
    boolean geographicals();

    int getNumPositions();

    void clear();

    void calculateAveragePosition(boolean geographicals, int firstIndex);

    double getX(int index);

    double getY(int index);

    double getZ(int index);

    double getMinimumX();

    double getMinimumY();

    double getMaximumX();

    double getMaximumY();

    double getAverageX();

    double getAverageY();
    double getAverageZ();

    void addPosition(double currentLatitude, double currentLongitude, double currentAltitude);
}
