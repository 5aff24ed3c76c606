/*
 * Holds a position with latitude, longitude, time and number, starting zeroed and null.
 */
package com.jalleza.gpsattitude;

import java.util.Date;

class Fix {

    double latitude, longitude;
    Date dateTime;
    long fixNumber;

    Fix () {
        this.latitude = 0;
        this.longitude = 0;
        this.dateTime = null;
        this.fixNumber = 0;
    }
}
