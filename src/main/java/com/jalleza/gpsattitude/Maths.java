/*
 * Static helpers for comparing doubles against a tolerance, parsing numbers from strings with an
 * optional fallback to zero, and converting integers to and from arrays of digit bytes.
 */
package com.jalleza.gpsattitude;

class Maths {

	private static final double defaultTolerance = 1.0e-10; 
	
	static boolean doubleIsZero(double d, double tol) {
		return (Math.abs(d) < tol);
	}
	
	static boolean doubleIsZero(double d) {
		return doubleIsZero(d, defaultTolerance);
	}

	static boolean doubleIsNotZero(double d, double tol) {
		// Both zero tests are strict, so a magnitude exactly equal to tol is neither zero nor
		// non-zero.
		return (Math.abs(d) > tol);
	}
	
	static boolean doubleIsNotZero(double d) {
		return doubleIsNotZero(d, defaultTolerance);
	}

	static boolean doubleIsGreaterThanZero(double d, double tol) {
		return ( (d - tol) > 0.0 );
	}
	
	static boolean doubleIsGreaterThanZero(double d) {
		return doubleIsGreaterThanZero(d, defaultTolerance);
	}

	static boolean doubleIsLessThanZero(double d, double tol) {
		return ( (d + tol) < 0.0 );
	}
	
	static boolean doubleIsLessThanZero(double d) {
		return doubleIsLessThanZero(d, defaultTolerance);
	}

	static double s2d(String s, boolean bThrowOnError) {
		double ret = 0.0;
		try {
			// Only the first comma becomes a decimal point, so "3,14" parses as 3.14; a null
			// string fails like bad input.
			ret = Double.parseDouble(s.replaceFirst(",", "."));
		} catch (Exception e) {
			if (bThrowOnError) {
				throw e;
			} else {
				ret = 0.0;
			}
		}
		return ret;
	}
	
	static String d2s(double d) {
		return Double.toString(d);
	}

	static int s2i(String s, boolean bThrowOnError) {
		int ret = 0;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception e) {
			if (bThrowOnError) {
				throw e;
			} else {
				ret = 0;
			}
		}
		return ret;
	}
	
	static String i2s(int i) {
		return Integer.toString(i);
	}

    static int numDigits(int i) {
    	int ret = 0;
    	if (i > 0) {
    		// Casting truncates the logarithm. For 999, log10 is about 2.9996, plus 1 gives 3
    		// digits, and 1000 gives 4.
    		ret = (int) (Math.log10(i) + 1.0);
    	} else if (i < 0) {
    		ret = (int) (Math.log10(-i) + 1.0);
    	} else {
    		ret = 1;	// 0
    	}
    	return ret;
    }
    
    // Digits are stored as raw values 0-9, a leading '-' marks a negative number
    static byte[] int2bytes(int i) {
    	// For -42, n becomes 3 and the loop fills 2, 4 and 0 from the right, after which slot 0
    	// becomes '-', giving {'-', 4, 2}.
    	int n = numDigits(i);
    	boolean bNeg = false;
    	if (i < 0) {
    		bNeg = true;
    		n++;
    	}
    	byte[] ret = new byte[n];
    	for (int p = n-1; p >= 0; p--) {
    		ret[p] = (byte) Math.abs(i % 10);
    		i /= 10;
    	}
    	if (bNeg) {
    		ret[0] = '-';
    	}
    	return ret;
    }
    
    static int bytes2int(byte[] ba, int byteOffset, int n) {
    	int ret = 0;
    	boolean bNeg = false;
		// Input that fails the bounds checks returns 0. Bytes are taken as digit values without
		// validation, so {'-', 4, 2} read from offset 0 with n of 3 gives -42.
		if ((ba != null) && (byteOffset >= 0) && (n > 0) && (ba.length >= (byteOffset + n))) {
			int start = 0;
	    	if (ba[byteOffset] == '-') {
				bNeg = true;
				start = 1;
			}
			for (int p = start; p < n; p++) {
				ret = ret * 10 + ba[byteOffset + p];
			}
		}
    	return (bNeg ? -ret : ret);
    }
}
