package com.jalleza.gpsattitude;

public class Geodetic {
	
	/**
	 * Zone and band are shared across all callers. Once geogToUTM(latitude, longitude) sets a
	 * valid zone, later calls reuse it, so points that follow stay in that first zone.
	 */
	static char utmLetter = ' ';
	static int  utmZone;
	
	/**
	 * If throwOnError is false, a parse failure returns 0.0, but an out-of-range number is
	 * returned as parsed, because r is assigned before the range check throws.
	 */
	static double s2lat(String s, boolean throwOnError) throws Exception {
		double r = 0.0f;
		try {
			// Only the first comma is replaced, so "12,5" parses as 12.5.
			s = s.replaceFirst(",", ".");
			r = Double.parseDouble(s);      // expected range -90 to 90
			if ((r < -90) || (r > 90)) {
				throw new Exception("Latitude value out of range.");
			}
		} catch (Exception e) {
			if (throwOnError) {
				throw e;
			}
		}
		return r;
	}
	static double s2lon(String s, boolean throwOnError) throws Exception {
		double r = 0.0f;
		try {
			s = s.replaceFirst(",", ".");
			r = Double.parseDouble(s);      // expected range -180 to 180
			if ((r < -180) || (r > 180)) {
				throw new Exception("Longitude value out of range.");
			}
		} catch (Exception e) {
			if (throwOnError) {
				throw e;
			}
		}
		return r;
	}
	
	static boolean currentUTMZoneIsValid() {
		boolean b = false;
		// Valid zones are 1 to 60. The default of 0 counts as not yet set.
		if ((utmZone > 0) && (utmZone < 61)) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}
	
	//  Calculates the UTM zone from longitude
	static int getUTMZone(double longitude) {
		double a = 6;
		// For example, longitude -2.4 gives floor(30.6) = 30, and 0 gives 31. Longitude 180 gives
		// 61, which currentUTMZoneIsValid rejects.
		int zone = (int) Math.floor(31 + longitude / a);
		return zone;
	}
	
	/*
	 * Converts geographical coordinates (latitude, longitude in
	 * degrees) to UTM coordinates (x, y).
	 *
	 * latitude and longitude - in degrees (e.g. -2.435667)
	 * utmzone   - UTM zone
	 * utmletter - UTM latitude band letter
	 * 500,000 m is added to the easting.
	 * 10,000,000 m is added to the northing for the southern hemisphere.
	 */
	static Coordinate geogToUTM(int utmzone, char utmletter, double latitude, double longitude) {
		Coordinate c = new Coordinate();

		double e2 = 0.006739496742;   // second eccentricity squared
		double ep = 0.0820944379;     // second eccentricity

		double lat = latitude * Math.PI / 180;                   // Convert to radians.
		// For example, zone 30 gives a reference longitude of -3 degrees.
		double l0  = 6 * utmzone - 183;                          // Zone reference longitude in degrees.
		double l   = longitude * Math.PI / 180 - l0 * Math.PI / 180;

		double n    = Math.cos(lat);
		double cos2 = Math.pow(n, 2);
		double q    = Math.log((n * Math.sin(l) + 1) / (1 - n * Math.sin(l))) * 0.5;

		double x = q * 0.9996 * 6399593.62 / Math.pow(Math.pow(ep, 2) * cos2 + 1, 0.5)
				* (Math.pow(ep, 2) / 2 * Math.pow(q, 2) * cos2 / 3 + 1) + 500000;

		x =  Math.round(x*100)*.01 ;  //round to 2 decimal places

		// Meridian arc terms
		double sin2 = Math.sin(latitude * 2 * Math.PI / 180);
		double m = lat - (sin2 / 2 + lat) * 0.005054622556
				+ ((sin2 / 2 + lat) * 3 + sin2 * cos2) * 4.258201531e-05 / 4
				- (((sin2 / 2 + lat) * 3 + sin2 * cos2) * 5 / 4 + sin2 * cos2 * cos2) * 1.674057895e-07 / 3;

		double y = (Math.atan(Math.tan(lat) / Math.cos(l)) - lat) * 0.9996 * 6399593.625
				/ Math.sqrt(cos2 * e2 + 1) * (Math.pow(q, 2) * 0.003369748371 * cos2 + 1)
				+ m * 6.3970337875500005E06;

		// Bands C to M lie south of the equator. The test relies on the letters being in
		// alphabetical order.
		if (utmletter <= 'M') {
			y = y + 10000000;       // add northing offset for southern hemisphere.
		}
		y =  Math.round(y*100)*.01;	
	 
		c.x = x;
		c.y = y;
		return c;
	}
	
	static Coordinate geogToUTM(double latitude, double longitude) {
		if (!currentUTMZoneIsValid()) {
			// Zone and letter are computed only while the stored zone is invalid, so the first
			// position fixes both for all later conversions.
			utmZone   = getUTMZone(longitude);
			utmLetter = getUTMLetter(latitude);
		}
		return geogToUTM(utmZone, utmLetter, latitude, longitude);
	}
	
	/*
	 * Converts UTM coordinates (x, y) to geographical coordinates (latitude,
	 * longitude in degrees)
	 * 
	 * latitude and longitude - in degrees ( e.g. 45.435667)
	 * zone   - UTM zone
	 * letter - UTM latitude band letter
	 * x and y - input UTM coordinates (x = UTM easting including the 500,000m offset)
	 */
	static Coordinate UTMToGeog(int zone, char letter, double x, double y) {
		Coordinate coord = new Coordinate();
		double k0  = 0.9996;
		double k0a = 6.3970337875500005E06;   /* k0 * equatorial radius */
		double e2  = 0.006739496742;          /*  e'² */
		double ep  = 0.0050546225565;
		// This removes the southern false northing that geogToUTM adds, so the same letter must be
		// used in both directions.
		if ( letter <= 'M' ) {
			y = y - 10000000;
		}
		
		double k1    = y / 6366197.724 / k0;          // footpoint latitude estimate
		double cos2  = Math.pow(Math.cos(k1), 2);
		double k2    = cos2 * e2 + 1;
		double shs   = Math.sin(k1) * e2 * Math.cos(k1);
		double dx    = x - 500000;
		double nu    = k0a / Math.sqrt(cos2 * e2 + 1);
		double corr  = 1 - Math.pow(dx / nu, 2) * e2 / 2 * cos2;
		double corr3 = 1 - Math.pow(dx / nu, 2) * e2 / 2 * cos2 / 3;
		
		double a1 = Math.exp(dx / nu * corr3);
		double a2 = Math.exp(-dx / nu * corr3);
		double arg1 = (a1 - a2) / 2;
		
		// Meridian arc terms
		double sin2k1 = Math.sin(y * 2 / 6366197.724 / k0);
		double f = (k1 - (sin2k1 / 2 + k1) * ep
				+ Math.pow(ep, 2) * 5 / 3 * ((k1 + sin2k1 / 2) * 3 + sin2k1 * cos2) / 4
				- Math.pow(ep, 3) * 35 / 27 * (((k1 + sin2k1 / 2) * 3 + sin2k1 * cos2) * 5 / 4
				+ sin2k1 * cos2 * cos2) / 3) * k0a;
		double g = (y - f) / nu * corr + k1;
		double cosTerm = Math.cos(Math.atan(arg1 / Math.cos(g)));
		
		// calculate latitude as double
		double latFactor = k2 - shs * (Math.atan(cosTerm * Math.tan(g)) - k1) * 3 / 2;
		// Multiplying by 1e7 and rounding keeps seven decimal places of degrees.
		double latitude  = Math.round(((Math.atan(Math.tan(g) * cosTerm) - k1) * latFactor + k1) * 180 / Math.PI * 1e7);
		
		// calculate longitude as a double
		double longitude = Math.atan(arg1 / Math.cos(g)) * 180 / Math.PI;
		// This adds the zone reference longitude back. For zone 30 that is 6*30 - 183 = -3
		// degrees.
		longitude = Math.round((longitude + zone * 6 - 183) * 1e7);
		
		// x holds the longitude and y holds the latitude.
		coord.x = longitude / 1e7;
		coord.y = latitude / 1e7;
		return coord;
	}
	
	static Coordinate UTMToGeog(double x, double y) {
		// Returns null until a zone has been stored.
		if (utmZone <= 0) {
			return null;
		}
		// Note: utmLetter is updated in geogToUTM
		return UTMToGeog(utmZone, utmLetter, x, y);
	}
	
	/*
	 * 	Calculates the UTM latitude band letter for the given latitude.
	 *	Latitudes below -72 give 'C', latitudes from 72 upwards give 'X'.
	 */
	static char getUTMLetter (double latitude) {
		char mgrsLatBands[] = {'C','D','E','F','G','H','J','K','L','M',
							   'N','P','Q','R','S','T','U','V','W','X'};
		// 'X' is the default, because the loop never matches a latitude of 72 or more.
		char letter = mgrsLatBands[19];
		for (int i = 0; i < 19; i++) {
			// Each band is 8 degrees wide. For example, 45 first satisfies the test at i = 15 (45
			// < 48), giving 'T'. Latitude 0 gives 'N'.
			if (latitude < -72 + 8 * i) {
				letter = mgrsLatBands[i];
				break;
			}
		}
		return letter;
	}
}
