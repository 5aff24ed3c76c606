/*
 * Declares the operations a coordinate store offers: adding points, reading them back by index,
 * querying extents and averages, clearing, and computing the average and per-axis standard
 * deviations.
 */
package com.jalleza.gpsattitude;

interface CoordinateCacheDelegate {
    void addCoordinate(double x, double y,  double z);
    int getNumCoordinates();
    double getX(int i);
    double getY(int i);
    double getZ(int i);
    double getMinimumX();
    double getMaximumX();
    double getMinimumY();
    double getMaximumY();
    double getMinimumZ();
    double getMaximumZ();
    double getAverageX();
    double getAverageY();
    double getAverageZ();
    void clear();
    /**
     * Must precede the standard deviation calls in implementations that measure spread around the
     * stored average.
     */
    void calculateAverageCoordinate(boolean crop, int cropPercent);
    double calculateStandardDeviationX();
    double calculateStandardDeviationY();
    double calculateStandardDeviationZ();
    boolean geographicals();
}
