package com.jalleza.gpsattitude;

import android.location.Location;

import java.text.DecimalFormat;

class GeogPosition {
	double latitude;        // Latitude  in decimal degrees.
    double longitude;       // Longitude in decimal degrees.
    double altitude;        // Altitude  in metres.
    /**
     * The same tolerance applies to degrees and to altitude in metres.
     */
    private static double tolerance = 0.0000001;
    
    GeogPosition() {
    	latitude = 0.0;
    	longitude = 0.0;
    	altitude = 0.0;
    }
    GeogPosition(double inLat, double inLon, double inAlt) {
    	latitude = inLat;
    	longitude = inLon;
    	altitude = inAlt;
    }
  
    /**
     * Returns true only when all three fields differ by less than the tolerance. A null argument
     * throws NullPointerException.
     */
    boolean compare(GeogPosition p) {
    	boolean b = false;
    	if (Maths.doubleIsZero((this.latitude - p.latitude), tolerance) &&
    		Maths.doubleIsZero((this.longitude - p.longitude), tolerance) &&
    		Maths.doubleIsZero((this.altitude - p.altitude), tolerance))  {
    		b = true;
    	} else {
    		b = false;
    	}
    	return b;
    }
    
    //  Calculates a new offset position at the specified range & bearing from the
    //  position denoted by the equivalent latitude, longitude, altitude properties.
    //      distance:      in metres
    //      bearing:       in degrees from true North
    //      returnPosition:   the returned new position.
    void calcRangeAndBearingOffsetPosition(double distance, double bearing, GeogPosition returnPosition) {
        // This models the earth as a sphere. dR is the angular distance in radians; for example,
        // 1000 m gives about 1.568e-4.
        double earthRadius = 6.37814E06;
        double lat = Math.toRadians(latitude);  //  lat2 = asin( sin(lat1)*cos(dR) + cos(lat1)*sin(dR)*cos(tetha) )
        double lon = Math.toRadians(longitude); //  lon2 = lon1 + atan2(sin(tetha)*sin(dR)*cos(lat1),
        									    //                      cos(dR)-sin(lat1)*sin(lat2))
        double dR  = distance / earthRadius;
        double brg = Math.toRadians(bearing);
        
        double sinLa  = Math.sin(lat);
        double cosLa  = Math.cos(lat);
        double sinDR  = Math.sin(dR);
        double cosDR  = Math.cos(dR);
        double latNew = Math.asin( sinLa * cosDR  + cosLa * sinDR * Math.cos(brg) );
        // The longitude is not wrapped, so results near the antimeridian can fall outside -180 to
        // 180.
        double lonNew = lon + Math.atan2(Math.sin(brg)*sinDR*cosLa,
                                        cosDR - sinLa*Math.sin(latNew) );
        returnPosition.latitude  = Math.toDegrees(latNew);          // convert to degrees
        returnPosition.longitude = Math.toDegrees(lonNew);          // convert to degrees
        returnPosition.altitude  = this.altitude;                   // altitude unchanged
    }
    
    // Modify our position by the value given.
    void applyRangeAndBearingOffsetPosition(double distance, double bearing) {
    	// The result goes into a scratch object and is then copied back. The altitude stays
    	// unchanged.
    	GeogPosition position = new GeogPosition();
    	calcRangeAndBearingOffsetPosition(distance, bearing, position);
    	this.latitude  = position.latitude;
    	this.longitude = position.longitude;
    	this.altitude  = position.altitude;
    }

    //  Calculates a new offset position at the specified X, Y, Z from the
    //  position denoted by the equivalent latitude, longitude, altitude properties.
    //			offsetX, offsetY, offsetZ:
    //							offset in metres +x to the East,
    //                                           +y to the North,
    //                                           +z above the vehicle
    //			returnPosition:  the returned new position.
    void calcXYZOffsetPosition(double headingDegrees, double offsetX, double offsetY, double offsetZ, GeogPosition returnPosition) {
    	// The range is horizontal only. offsetZ is applied to the altitude separately.
    	double  range   = Math.sqrt( offsetX * offsetX + offsetY * offsetY );
        boolean doNoth  = false;
        double  bearing = 0.0;
        //
        if (Math.abs(offsetX) < 1.0E-12) {
            if (Math.abs(offsetY) < 1.0E-12) {
                doNoth = true;
            } else {
                if (offsetY > 0) {
                    bearing = 0.0;
                } else {
                    bearing = 180.0;
                }
            }
        } else if (Math.abs(offsetY) < 1.0E-12) {
            if (offsetX > 0) {
                bearing = 90;
            } else {
                bearing = 270;
            }
        } else {
            // atan2 returns -180 to 180 degrees. For example, offsetX = 1 and offsetY = -1 give 135.
            bearing = Math.toDegrees( Math.atan2( offsetX, offsetY) );
        }
        //
        if (!doNoth) {
            if (Math.abs(headingDegrees) < 1.0E-12) {
                // Don't add
            } else {
                // The heading rotates the vehicle-relative bearing into a bearing from true North.
                bearing = bearing + headingDegrees;
            }
        	calcRangeAndBearingOffsetPosition(range, bearing, returnPosition);
        } else { // Don't move at all!
            returnPosition.latitude  = this.latitude;
            returnPosition.longitude = this.longitude;
        }
        returnPosition.altitude = this.altitude + offsetZ;
    }
    
    //<=================================================================================================================>
    //  Format current GeogPosition value as decimal Degrees.
    synchronized String toDeg(boolean isLatitude) {
        String s = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Shows up to six decimal places. The sign is added by hand, so the pattern only ever
            // sees non-negative values.
            DecimalFormat dmsf = new DecimalFormat("###.######"); // Avoids scientific notation for small values.

            double p;
            if (isLatitude) p = this.latitude;
            else            p = this.longitude;
            
            if (p < 0) {
                sb.append('-');
                p = Math.abs(p);
            }
            s = sb.append(dmsf.format(p)).toString();
        } catch (Exception e) { }
        // Returns null if formatting throws.
        return s;
    }
    synchronized void setDeg(String s, boolean isLatitude) {
        if (isLatitude) latitude  = Maths.s2d(s, false);
        else     longitude = Maths.s2d(s, false);
    }
    synchronized String toDeg5(boolean isLatitude) {
        String s = null;
        try {
            // Location.convert throws for values outside -180 to 180, which leaves s null.
            if (isLatitude) s = Location.convert(latitude, Location.FORMAT_DEGREES);
            else s = Location.convert(longitude, Location.FORMAT_DEGREES);
        } catch (Exception e) {}
        return s;
    }
    synchronized String toDMS(boolean isLatitude) {
        String s = null;
        try {
            // FORMAT_SECONDS gives degrees, minutes and seconds separated by colons.
            if (isLatitude) s = Location.convert(latitude, Location.FORMAT_SECONDS);
            else s = Location.convert(longitude, Location.FORMAT_SECONDS);
        } catch (Exception e) {}
        return s;
    }
    synchronized void setDMS(String s, boolean isLatitude) {
        try {
            // A decimal comma is turned into a dot before parsing. Any parse failure sets the
            // field to 0.
            if (isLatitude) latitude  = Location.convert(s.replaceFirst(",","."));
            else     longitude = Location.convert(s.replaceFirst(",","."));
        } catch (Exception e) {
            if (isLatitude) latitude  = 0.0f;
            else     longitude = 0.0f;
        }
    }
    // Return the altitude in metres as a string, rounded to 2 decimal places
    synchronized String getAltitude() {
    	// String.format uses the default locale, so the decimal separator may be a comma.
    	return String.format("%.2f", this.altitude);
    }
}
