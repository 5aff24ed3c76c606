package com.jalleza.gpsattitude;

/**
 * Heading, pitch and roll in degrees.
 */
class HPR {

    double heading, pitch, roll;

    HPR () {
        this(0.0, 0.0, 0.0);
    }

    HPR (double heading, double pitch, double roll) {
        this.heading = heading;
        this.pitch = pitch;
        this.roll = roll;
    }
}
