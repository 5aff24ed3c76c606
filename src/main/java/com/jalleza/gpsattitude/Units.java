/*
 * Converts distances between metres and metric, US or UK display units, and scales and labels
 * durations given in seconds. Each distance system has a base unit (metre, foot or yard) and a
 * large unit (kilometre or mile). The baseUnit flag picks one of them, and distanceBaseUnit
 * chooses it from a metre value. Duration labels come from static fields set through
 * setDurationUnitsText, with one-letter fallbacks while they are null. The conversion factors are
 * non-final static fields used by every method here.
 */
package com.jalleza.gpsattitude;

public class Units {
    /**
     * These factors are mutable statics, so changing one changes every conversion that uses it.
     */
    static double metresPerKm = 1000.0;
    static double metresPerMile = 1609.344;
    static double metresPerFoot = 0.3048;
    static double metresPerYard = 0.9144;

    static double yardsPerMile = 1760.0;
    static double feetPerMile = 5280.0;

    /**
     * NONE falls through every branch with a factor of 1.0, so it stays in metres.
     */
    enum DistanceUnit {NONE, METRIC, USA, UK};

    /**
     * Divides by metres per unit. For USA large units, 3218.688 m gives 2.0 miles, and for UK base
     * units, 9.144 m gives 10 yards.
     */
    static double distanceMetresToUnit(DistanceUnit unit, boolean baseUnit, double metres) {
        double metresPerUnit = 1.0;
        if (unit == DistanceUnit.METRIC) {
            if (baseUnit) {
                // metres per metre!
            } else {
                metresPerUnit = metresPerKm;
            }
        } else if (unit == DistanceUnit.USA) {
            metresPerUnit = (baseUnit) ? metresPerFoot : metresPerMile;
        } else if (unit == DistanceUnit.UK) {
            metresPerUnit = (baseUnit) ? metresPerYard : metresPerMile;
        }
        return metres / metresPerUnit;
    }

    /**
     * The inverse of distanceMetresToUnit: it multiplies by the same factor.
     */
    static double distanceUnitToMetres(DistanceUnit unit, boolean baseUnit, double units) {
        double metresPerUnit = 1.0;
        if (unit == DistanceUnit.METRIC) {
            if (baseUnit) {
                // metres per metre!
            } else {
                metresPerUnit = metresPerKm;
            }
        } else if (unit == DistanceUnit.USA) {
            metresPerUnit = (baseUnit) ? metresPerFoot : metresPerMile;
        } else if (unit == DistanceUnit.UK) {
            metresPerUnit = (baseUnit) ? metresPerYard : metresPerMile;
        }
        return units * metresPerUnit;
    }

    /**
     * NONE always gives false; METRIC stays in metres below 1000 m, USA and UK in feet or yards
     * below a mile.
     */
    static boolean distanceBaseUnit(DistanceUnit unit, double metres) {
        boolean baseUnit = false;
        if (unit == DistanceUnit.METRIC) {
            baseUnit = (metres < metresPerKm);
        } else if (unit == DistanceUnit.USA) {
            baseUnit = (metres < metresPerMile);
        } else if (unit == DistanceUnit.UK) {
            baseUnit = (metres < metresPerMile);
        }
        return baseUnit;
    }

    /**
     * Switches to the large unit only above the threshold, so exactly 1000 m prints "1000.00 m".
     * For USA, 500 m gives 500 / 0.3048, printed as "1640.42 ft". NONE prints the bare metre
     * value. String.format uses the default locale, so the decimal separator can be a comma.
     */
    static String distanceMetresToString(DistanceUnit unit, double metres) {
        String distString = String.format("%.2f", metres);
        if (unit == DistanceUnit.METRIC) {
            if (metres > metresPerKm) {
                distString = String.format("%.2f km", metres / metresPerKm);
            } else {
                distString = String.format("%.2f m", metres);
            }
        } else if (unit == DistanceUnit.USA) {
            if (metres > metresPerMile) {
                distString = String.format("%.2f miles", metres / metresPerMile);
            } else {
                distString = String.format("%.2f ft", metres / metresPerFoot);
            }
        } else if (unit == DistanceUnit.UK) {
            if (metres > metresPerMile) {
                distString = String.format("%.2f miles", metres / metresPerMile);
            } else {
                distString = String.format("%.2f yards", metres / metresPerYard);
            }
        }
        return distString;
    }

    /**
     * NONE gives null.
     */
    static String getDistanceUnitString(DistanceUnit unit, boolean baseUnit) {
        String unitString = null;
        if (unit == DistanceUnit.METRIC) {
            unitString = (baseUnit) ? "m" : "km";
        } else if (unit == DistanceUnit.USA) {
            unitString = (baseUnit) ? "ft" : "miles";
        } else if (unit == DistanceUnit.UK) {
            unitString = (baseUnit) ? "yards" : "miles";
        }
        return unitString;
    }

    /**
     * NONE gives no suffix. With decPlaces true, 3.0 miles prints "3.00 miles"; with it false, it
     * prints "3 miles".
     */
    static String distanceUnitsToString(DistanceUnit unit, boolean baseUnit, double units, boolean decPlaces) {
        String unitString = "";
        if (unit == DistanceUnit.METRIC) {
            unitString = (baseUnit) ? " m" : " km";
        } else if (unit == DistanceUnit.USA) {
            unitString = (baseUnit) ? " feet" : " miles";
        } else if (unit == DistanceUnit.UK) {
            unitString = (baseUnit) ? " yards" : " miles";
        }
        String formatStr = (decPlaces) ? "%.2f%s" : "%.0f%s";
        String distString = String.format(formatStr, units, unitString);
        return distString;
    }

    static double secPerMinute = 60.0;
    /**
     * These derive to 3600, 86400 and 604800 seconds.
     */
    static double secPerHour = secPerMinute * 60.0;
    static double secPerDay = secPerHour * 24.0;
    static double secPerWeek = secPerDay * 7.0;

    enum DurationUnit {NONE, SECONDS, MINUTES, HOURS, DAYS, WEEKS};

    // Rounds the period down to a whole multiple of the largest power of scaleFactor below it
    static double getWholeUnitScale(double period, double scaleFactor) {
        // Example with factor 10: 347 becomes 34.7, then 3.47 at power 2, which floors to 3 and
        // gives 300. A period not above the factor is only floored, so 7.5 gives 7 and 10 stays
        // 10. scaleFactor must exceed 1, or the loop never ends once period is larger.
        int power = 0;
        while (period > scaleFactor) {
            period /= scaleFactor;
            power++;
        }
        return Math.floor(period) * Math.pow(scaleFactor, power);
    }

    static double getWholeUnitScale(double period) {
        return getWholeUnitScale(period, 10.0);
    }

    /**
     * Picks the largest unit the value reaches, so 59.9 gives SECONDS and 5400 gives HOURS.
     * Negative values give SECONDS.
     */
    static DurationUnit durationBaseUnit(double seconds) {
        DurationUnit unit = DurationUnit.SECONDS;
        if (seconds < secPerMinute) {
            unit = DurationUnit.SECONDS;
        } else if (seconds < secPerHour) {
            unit = DurationUnit.MINUTES;
        } else if (seconds < secPerDay) {
            unit = DurationUnit.HOURS;
        } else if (seconds < secPerWeek) {
            unit = DurationUnit.DAYS;
        } else {
            unit = DurationUnit.WEEKS;
        }
        return unit;
    }

    /**
     * With a named unit, the seconds round down to whole units: HOURS with 5400 s gives 1.5, which
     * floors to 1 and gives 3600. A value below one unit is only floored, so MINUTES with 30 s
     * gives 30. SECONDS and NONE use decimal scaling, so 47 gives 40.
     */
    static double getDurationScale(double seconds, DurationUnit unit) {
        double secondsPerUnit = seconds;
        switch (unit) {
            case MINUTES:
                secondsPerUnit = getWholeUnitScale(seconds, secPerMinute);
                break;
            case HOURS:
                secondsPerUnit = getWholeUnitScale(seconds, secPerHour);
                break;
            case DAYS:
                secondsPerUnit = getWholeUnitScale(seconds, secPerDay);
                break;
            case WEEKS:
                secondsPerUnit = getWholeUnitScale(seconds, secPerWeek);
                break;
            default:
                secondsPerUnit = getWholeUnitScale(seconds);
        }
        return secondsPerUnit;
    }

    /**
     * "%.0f" rounds half up, so HOURS with 5400 s gives 1.5 and prints "2h" when no label was set.
     */
    static String durationUnitsToString(DurationUnit unit, double seconds) {
        String durationString = null;
        if (unit == DurationUnit.MINUTES) {
            String minutesText = minutes;
            if (minutesText == null) {
                minutesText = "m";
            }
            durationString = String.format("%.0f%s", seconds / secPerMinute, minutesText);
        } else if (unit == DurationUnit.HOURS) {
            String hoursText = hours;
            if (hoursText == null) {
                hoursText = "h";
            }
            durationString = String.format("%.0f%s", seconds / secPerHour, hoursText);
        } else if (unit == DurationUnit.DAYS) {
            String daysText = days;
            if (daysText == null) {
                daysText = "d";
            }
            durationString = String.format("%.0f%s", seconds / secPerDay, daysText);
        } else if (unit == DurationUnit.WEEKS) {
            String weeksText = weeks;
            if (weeksText == null) {
                weeksText = "w";
            }
            durationString = String.format("%.0f%s", seconds / secPerWeek, weeksText);
        } else {
            String secondsText = Units.seconds;
            if (secondsText == null) {
                secondsText = "s";
            }
            durationString = String.format("%.0f%s", seconds, secondsText);
        }
        return durationString;
    }

    /**
     * These stay null until setDurationUnitsText runs. Each one falls back to its own one-letter
     * label on its own.
     */
    private static String seconds;
    private static String minutes;
    private static String hours;
    private static String days;
    private static String weeks;

    /**
     * Passing null for any argument restores that unit's one-letter default.
     */
    static void setDurationUnitsText(String secondsText, String minutesText, String hoursText,
                                     String daysText, String weeksText) {
        seconds = secondsText;
        minutes = minutesText;
        hours = hoursText;
        days = daysText;
        weeks = weeksText;
    }

}
