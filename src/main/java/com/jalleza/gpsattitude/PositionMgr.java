/*
 * Singleton that joins GPS fixes with heading, pitch and roll readings, keeps the latest raw and
 * offset positions, decides for each fix whether to log it, and writes fixes as XML, JSON or CSV
 * to a file logger, a TCP client and a coordinate cache. Input arrives through
 * onPositionChangedNotification, which stores the fix, recalculates the offset position, notifies
 * the activity and then calls logData, and through onHPRChangedNotification, which updates raw and
 * corrected HPR values. Once HPR data has arrived, GPS and keyboard headings stop being copied in
 * on each fix. Most methods synchronize on the one instance, so callbacks and readers see
 * consistent state. User-interface notifications are posted to the activity's UI thread with
 * runOnUiThread.
 */
package com.jalleza.gpsattitude;

import android.app.Activity;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

//The PositionMgr class is responsible for combining GPS position data and orientation data to
//calculate the heading, pitch and roll of a device in terms of the environment in which it is
//being used.

public class PositionMgr
    implements PositionInputDelegate, SetActivityDelegate
{
    /**
     * The single shared instance, created lazily by getInstance.
     */
    static PositionMgr instance = null;
    /**
     * Alert titles supplied through setText; while either is null, a change in GPS availability
     * raises no alert.
     */
    private static String gpsAvail = null;
    private static String gpsNotAvail = null;

    /**
     * Latest raw GPS fix, updated field by field on each position notification; the object itself
     * is created once in the constructor.
     */
    private GeogPosition gpsPosition = null;
    /**
     * Derived from gpsPosition by calcOffsetPosition: either the configured offset point or a copy
     * of the raw position.
     */
    private GeogPosition offsetPosition = null;
    private double gpsAccuracy = 0.0;
    private double gpsSpeed = 0.0;
    private int gpsNumSat = 0;

    /**
     * Raw position, time and fix number of the last fix written to the log; a null dateTime means
     * the next fix is logged whatever the rule.
     */
    private Fix lastLoggedFix = null;
    /**
     * Time of the first fix in the current log, used as the zero point for ProgressionSeconds and
     * DurationSeconds.
     */
    private Date firstLoggedFixDateTime = null;
    private Date fixDateTime = null;
    /**
     * Incremented once per position notification; logData compares it with lastLoggedFix.fixNumber
     * for the fix-interval rule.
     */
    private long fixNumber = 0;
    private int numFixesLogged = 0;

    /**
     * hpr holds raw readings; chpr holds the same readings with configured corrections added, or a
     * plain copy when correction is off.
     */
    private HPR hpr = null;
    private HPR chpr = null;

    /**
     * Starts true, so an initial report of an available GPS changes nothing; only a change of
     * state raises an alert and notifies the activity.
     */
    boolean gpsOK = true;
    /**
     * Nothing in this class resets it. Once set, it stops the per-fix heading fallback and adds
     * pitch and roll columns to logged data.
     */
    private boolean hpr_ok = false;                 // true, when HPR infomation exists

    private SimpleDateFormat dateFormat = null;

    /**
     * The current activity when it implements PositionDelegate, otherwise null.
     */
    private PositionDelegate positionDelegate = null;

    /**
     * Collaborators assigned from outside this class; code here checks them for null before most
     * uses.
     */
    HPRDelegate hprDelegate = null;
    PositionConfigDelegate configDelegate = null;
    CoordinateCacheDelegate positionCacheDelegate = null;
    TCPSendClientDelegate tcpClientDelegate = null;

    @Override
    public void setActivity(Activity activity)
    {
        // Setting null when the activity lacks the interface stops notifications going to an
        // earlier activity.
        if (activity instanceof PositionDelegate)
        {
            // Activity implements the PositionDelegate interface
            this.positionDelegate = (PositionDelegate) activity;
        }
        else
        {
            this.positionDelegate = null;
        }
    }

    synchronized long getFixNumber()
    {
        return this.fixNumber;
    }

    void setFixNumber(long fixNumber)
    {
        this.fixNumber = fixNumber;
    }

    //
    // Reset the number of GPS fixes logged
    //

    public void resetNumFixesLogged()
    {
        this.numFixesLogged = 0;
    }

    //
    // Return the number of GPS fixes that have been logged
    //

    public int getNumFixesLogged()
    {
        return numFixesLogged;
    }

    synchronized void resetGPSFixDateTime()
    {
        // Clearing this restarts ProgressionSeconds at 0.00 for the next logged fix.
        this.firstLoggedFixDateTime = null;
        // The next fix logged is the first of a new log, and is logged whatever the rule.
        this.lastLoggedFix.dateTime = null;
    }

    //
    // Return the GPS time - this may be different from the system time
    //

    synchronized String getGPSFixDateTime()
    {
        // Stays null until the first fix has supplied a time.
        String timeStr = null;

        if (this.fixDateTime != null)
        {
            // Date and time of GPS fix
            timeStr = this.dateFormat.format(this.fixDateTime);
        }

        return timeStr;
    }

    //
    // Accessor and string formatting for latitude and longitude
    //

    synchronized double getLatitude(boolean offsetPos)
    {
        // Before the first fix, or before calcOffsetPosition has run, these read the values
        // GeogPosition was created with.
        return offsetPos ? this.offsetPosition.latitude : this.gpsPosition.latitude;
    }

    /**
     * The latitude overloads pass true and the longitude overloads pass false to the GeogPosition
     * formatters.
     */
    synchronized String getLatitude(boolean offsetPos, boolean asDMS)
    {
        if (offsetPos)
        {
            return asDMS ? this.offsetPosition.toDMS(true) : this.offsetPosition.toDeg(true);
        }

        return asDMS ? this.gpsPosition.toDMS(true) : this.gpsPosition.toDeg(true);
    }

    synchronized double getLongitude(boolean offsetPos)
    {
        return offsetPos ? this.offsetPosition.longitude : this.gpsPosition.longitude;
    }

    synchronized String getLongitude(boolean offsetPos, boolean asDMS)
    {
        if (offsetPos)
        {
            return asDMS ? this.offsetPosition.toDMS(false) : this.offsetPosition.toDeg(false);
        }

        return asDMS ? this.gpsPosition.toDMS(false) : this.gpsPosition.toDeg(false);
    }

    //
    // Accessor and string formatting for altitude, accuracy and speed
    //

    synchronized String getAltitude(boolean offsetPos)
    {
        // String.format uses the default locale, so the decimal separator may be a comma, which
        // does not clash with the ';' CSV separator.
        return String.format("%.2f", offsetPos ? this.offsetPosition.altitude : this.gpsPosition.altitude);
    }

    synchronized Double getAltitudeValue(boolean offsetPos)
    {
        return offsetPos ? this.offsetPosition.altitude : this.gpsPosition.altitude;
    }

    synchronized String getAccuracy()
    {
        return String.format("%.2f", this.gpsAccuracy);
    }

    synchronized String getSpeed()
    {
        return String.format("%.2f", this.gpsSpeed);
    }

    //
    // Accessor and string formatting for heading, pitch and roll
    //

    synchronized double getHeading()
    {
        // Starts from the corrected heading and prefers the HPR delegate's value whenever the
        // delegate has accumulated readings.
        double theHeading = this.chpr.heading;

        // In the event that we haven't been notified yet, the HPRDelegate may contain the value
        if ((this.hprDelegate != null) && (this.hprDelegate.getNumValues() > 0))
        {
            theHeading = this.hprDelegate.getHeading();
        }

        return theHeading;
    }

    synchronized Double getCorrectedHeading()
    {
        // Reads chpr directly, without consulting the HPR delegate.
        return this.chpr.heading;
    }

    // The HPR delegate is fed the corrected values, so for raw data it stands in only while no
    // correction is applied.
    private boolean hprDelegateHolds(boolean correctedHPRData)
    {
        // For example, with correctedHPRData false and HPR correction on this yields false, so the
        // raw heading in hpr is used instead of the delegate's corrected value.
        return (this.hprDelegate != null) && (this.hprDelegate.getNumValues() > 0)
            && (correctedHPRData || (this.configDelegate == null) || !this.configDelegate.getHPRCorrection());
    }

    synchronized String getHeading(boolean correctedHPRData)
    {
        double theHeading = correctedHPRData ? this.chpr.heading : this.hpr.heading;

        // In the event that we haven't been notified yet, the HPRDelegate may contain the value
        if (hprDelegateHolds(correctedHPRData))
        {
            theHeading = this.hprDelegate.getHeading();
        }

        return String.format("%.2f", theHeading);
    }

    synchronized String getPitch(boolean correctedHPRData)
    {
        double pitch = correctedHPRData ? this.chpr.pitch : this.hpr.pitch;

        // In the event that we haven't been notified yet, the HPRDelegate may contain the value
        if (hprDelegateHolds(correctedHPRData))
        {
            pitch = this.hprDelegate.getPitch();
        }

        return String.format("%.2f", pitch);
    }

    synchronized String getRoll(boolean correctedHPRData)
    {
        double roll = correctedHPRData ? this.chpr.roll : this.hpr.roll;

        // In the event that we haven't been notified yet, the HPRDelegate may contain the value
        if (hprDelegateHolds(correctedHPRData))
        {
            roll = this.hprDelegate.getRoll();
        }

        return String.format("%.2f", roll);
    }

    //
    // Calculate the offset position from the current GPS position, or copy the GPS
    // position when no offset has been configured
    //

    private synchronized void calcOffsetPosition()
    {
        // Runs on every fix, before logging, so logged, sent and cached offset values match the
        // current fix; the heading follows the same correction setting as the logged Heading
        // field.
        if ((this.configDelegate != null) && this.configDelegate.getOffsetPosition())
        {
            boolean correctHeading = this.configDelegate.getHPRCorrection();
            double heading = correctHeading ? this.chpr.heading : this.hpr.heading;
            // Offsets are configured as strings and converted here each time, so configuration
            // changes apply from the next fix.
            double offsetX = Maths.s2d(this.configDelegate.getOffsetX(), false);
            double offsetY = Maths.s2d(this.configDelegate.getOffsetY(), false);
            double offsetZ = Maths.s2d(this.configDelegate.getOffsetZ(), false);

            this.gpsPosition.calcXYZOffsetPosition(heading, offsetX, offsetY, offsetZ, this.offsetPosition);
        }
        else
        {
            // Copying fields instead of sharing the reference keeps offsetPosition a separate
            // object, so an offset later switched on does not write into gpsPosition.
            this.offsetPosition.latitude = this.gpsPosition.latitude;
            this.offsetPosition.longitude = this.gpsPosition.longitude;
            this.offsetPosition.altitude = this.gpsPosition.altitude;
        }
    }

    /**
     * Example for field "Heading" with value "12.50": XML gives <Heading>12.50</Heading>; JSON
     * gives "Heading": "12.50" followed by ", "; CSV gives 12.50; when it is not the last field.
     * Any other format appends nothing.
     */
    private void appendLogField(StringBuffer sb, String field, String value, boolean lastField, TextFileFormat.FileFormat fileFormat)
    {
        if (fileFormat == TextFileFormat.FileFormat.XML)
        {
            sb.append("<" + field + ">" + value + "</" + field + ">");
        }
        else if (fileFormat == TextFileFormat.FileFormat.JSON)
        {
            sb.append("\"" + field + "\": \"" + value + "\"");
            if (!lastField)
            {
                sb.append(", ");
            }
        }
        else if (fileFormat == TextFileFormat.FileFormat.CSV)
        {
            sb.append(value);
            if (!lastField)
            {
                sb.append(";");
            }        }
    }

    synchronized TextFileFormat.FileFormat getLogFormat()
    {
        // When several flags are set, XML wins over JSON and JSON over CSV. With none set the
        // result is TEXT, for which getPositionData builds nothing and returns null.
        TextFileFormat.FileFormat logFormat = TextFileFormat.FileFormat.TEXT;

        if (this.configDelegate != null)
        {
            if (this.configDelegate.getLogAsXML())
            {
                logFormat = TextFileFormat.FileFormat.XML;
            }
            else if (this.configDelegate.getLogAsJSON())
            {
                logFormat = TextFileFormat.FileFormat.JSON;
            }
            else if (this.configDelegate.getLogAsCSV())
            {
                logFormat = TextFileFormat.FileFormat.CSV;
            }
        }

        return logFormat;
    }

    private synchronized String getPositionHeader(TextFileFormat.FileFormat fileFormat)
    {
        StringBuffer sb = new StringBuffer();

        // Only CSV gets a header, and its columns and conditions must stay in the same order as
        // the fields written by getPositionData.
        if (fileFormat == TextFileFormat.FileFormat.CSV)
        {
            if (this.configDelegate != null)
            {
                sb.append("Name;DateTime;ProgressionSeconds;GPSLatitude;GPSLongitude;GPSAltitude;");
                if (this.configDelegate.getOffsetPosition())
                {
                    sb.append("OffsetLatitude;OffsetLongitude;OffsetAltitude;");
                }
                sb.append("Heading;");
                // Pitch and roll columns appear only after HPR data has been received, matching
                // the data rows.
                if (this.hpr_ok)
                {
                    sb.append("Pitch;Roll;");
                }
                if (this.configDelegate.getHPRCorrection())
                {
                    sb.append("CorrectedHeading;");
                    if (this.hpr_ok)
                    {
                        sb.append("CorrectedPitch;CorrectedRoll;");
                    }
                }
                sb.append("GPSAccuracy;GPSSpeed;GPSNumSatellites");
            }
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    private synchronized String getPositionData(TextFileFormat.FileFormat fileFormat)
    {
        StringBuffer sb = new StringBuffer();

        // Returns null when there is no configuration or when the format is TEXT, because
        // appendLogField writes nothing for TEXT.
        if (this.configDelegate != null)
        {
            if (fileFormat == TextFileFormat.FileFormat.XML)
            {
                sb.append("<Fix>");
            }
            else if (fileFormat == TextFileFormat.FileFormat.JSON)
            {
                sb.append("{ ");
            }

            appendLogField(sb, "Name", this.configDelegate.getName(), false, fileFormat);
            appendLogField(sb, "DateTime", getGPSFixDateTime(), false, fileFormat);
            // logData sets firstLoggedFixDateTime only after this record is built, so the first
            // fix of a log always reads 0.00. Example: a later fix 3250 ms after the first logged
            // one gives "3.25".
            if (this.firstLoggedFixDateTime == null)
            {
                appendLogField(sb, "ProgressionSeconds", "0.00", false, fileFormat);
            }
            else
            {
                long elapsedTimeInMS = this.fixDateTime.getTime() - this.firstLoggedFixDateTime.getTime();
                appendLogField(sb, "ProgressionSeconds", String.format("%.2f", elapsedTimeInMS / 1000.0f), false, fileFormat);
            }
            appendLogField(sb, "GPSLatitude", getLatitude(false, false), false, fileFormat);
            appendLogField(sb, "GPSLongitude", getLongitude(false, false), false, fileFormat);
            appendLogField(sb, "GPSAltitude", getAltitude(false), false, fileFormat);
            if (this.configDelegate.getOffsetPosition())
            {
                appendLogField(sb, "OffsetLatitude", getLatitude(true, false), false, fileFormat);
                appendLogField(sb, "OffsetLongitude", getLongitude(true, false), false, fileFormat);
                appendLogField(sb, "OffsetAltitude", getAltitude(true), false, fileFormat);
            }
            // Passing false selects raw values; the corrected fields below pass true.
            appendLogField(sb, "Heading", getHeading(false), false, fileFormat);
            if (this.hpr_ok)
            {
                appendLogField(sb, "Pitch", getPitch(false), false, fileFormat);
                appendLogField(sb, "Roll", getRoll(false), false, fileFormat);
            }
            if (this.configDelegate.getHPRCorrection())
            {
                appendLogField(sb, "CorrectedHeading", getHeading(true), false, fileFormat);
                if (this.hpr_ok)
                {
                    appendLogField(sb, "CorrectedPitch", getPitch(true), false, fileFormat);
                    appendLogField(sb, "CorrectedRoll", getRoll(true), false, fileFormat);
                }
            }
            appendLogField(sb, "GPSAccuracy", getAccuracy(), false, fileFormat);
            appendLogField(sb, "GPSSpeed", getSpeed(), false, fileFormat);
            // Marked as the last field so that JSON and CSV get no trailing separator.
            appendLogField(sb, "GPSNumSatellites", String.valueOf(this.gpsNumSat), true, fileFormat);

            if (fileFormat == TextFileFormat.FileFormat.XML)
            {
                sb.append("</Fix>");
            }
            else if (fileFormat == TextFileFormat.FileFormat.JSON)
            {
                sb.append(" }");
            }
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    //
    // Determine if a GPS fix should be logged, then log it to file, send it to
    // a TCP server and notify the position cache and the user interface as configured
    //

    private synchronized void logData()
    {
        // A fix goes to file only when a logging rule passes, but it can go to the TCP server on
        // every fix. Each accepted fix also updates the cache, counters and activity.
        if (this.configDelegate != null)
        {
            boolean sendData = this.configDelegate.getTCPSendData();
            boolean logFix = false;
            boolean logData = this.configDelegate.getLogDataToFile();

            // The first fix of a log is always taken; after that only the first enabled rule
            // applies, in the order fix count, distance, time.
            if (logData)
            {
                if (this.lastLoggedFix.dateTime == null)
                {
                    logFix = true;
                    // This system time is replaced by the fix time further down, once the fix is
                    // recorded as logged.
                    this.lastLoggedFix.dateTime = new Date();
                }
                else if (this.configDelegate.getLogByFix())
                {
                    // Example: with interval "5", a last logged fix number of 10 and a current
                    // number of 15, 15 - 10 >= 5 and the fix is logged. A non-numeric string
                    // throws NumberFormatException.
                    long fixIntervalAllowed= Long.parseLong(this.configDelegate.getLogByFixInterval());

                    logFix = ((this.fixNumber - this.lastLoggedFix.fixNumber) >= fixIntervalAllowed);
                }
                else if (this.configDelegate.getLogByDistance())
                {
                    float results[] = new float[1];
                    float distanceAllowed = Float.parseFloat(this.configDelegate.getLogByDistanceInterval());

                    // distanceBetween returns metres in results[0]. The test is strictly greater,
                    // so with an allowance of 10, a move of exactly 10 m is not logged.
                    Location.distanceBetween(this.gpsPosition.latitude, this.gpsPosition.longitude, this.lastLoggedFix.latitude, this.lastLoggedFix.longitude, results);
                    logFix = (results[0] > distanceAllowed);
                }
                else if (this.configDelegate.getLogByTime())
                {
                    long timeAllowed = Long.parseLong(this.configDelegate.getLogByTimeInterval());
                    long timeNow = this.fixDateTime.getTime();
                    long timeLast = this.lastLoggedFix.dateTime.getTime();
                    // Integer division truncates to whole seconds: with an interval of 5, 4900 ms
                    // elapsed gives 4, so the fix is skipped.
                    long elapsedTime = (timeNow - timeLast) / 1000;

                    logFix = (elapsedTime >= timeAllowed);
                }
            }

            //
            // If file logging or TCP send data has been configured, get the currently selected format
            // of data to log (either XML, JSON or CSV).
            //
            // If there is data to be logged to file (logFix) write the data to the log file.
            // If there is data to be sent to a server via a TCP socket stream (sendData), then do that too.
            //

            if (logFix || sendData)
            {
                TextFileFormat.FileFormat fileFormat = getLogFormat();
                String positionData = getPositionData(fileFormat);

                // A null record (TEXT format) skips file and TCP output, but the cache, counters
                // and activity updates below still run when logFix is true.
                if (positionData != null)
                {
                    if (logFix)
                    {
                        // Log fix to file
                        final FileLogger fileLogger = FileLogger.getInstance();
                        String fileExtension = TextFileFormat.getFileExtension(fileFormat);

                        // Are we at the start of a new file and logging data to a CSV
                        // file? If so log a header line.

                        if ((fileLogger.getNumLines() == 0) && (fileFormat == TextFileFormat.FileFormat.CSV))
                        {
                            String header = getPositionHeader(fileFormat);

                            if (header != null)
                            {
                                // Log header row to file
                                fileLogger.logData(header, fileExtension);
                            }
                        }
                        //
                        // Log position data to file
                        //
                        fileLogger.logData(positionData, fileExtension);
                    }
                    // This branch is reached with sendData false only when the fix is being logged
                    // to file; the client is then closed. Otherwise the address and port are
                    // reapplied from configuration before every send.
                    if (this.tcpClientDelegate != null)
                    {
                        if (sendData)
                        {
                            this.tcpClientDelegate.setAddressAndPort(this.configDelegate.getTCPAddress(), Maths.s2i(this.configDelegate.getTCPPort(), false), true);
                            this.tcpClientDelegate.send(positionData, null, false);
                        }
                        else
                        {
                            this.tcpClientDelegate.close();
                        }
                    }
                }

                // The cache gets the offset position when offsets are enabled, else the raw one,
                // passed as longitude, latitude, altitude.
                if (logFix && (this.positionCacheDelegate != null))
                {
                    if (this.configDelegate.getOffsetPosition())
                    {
                        this.positionCacheDelegate.addCoordinate(this.offsetPosition.longitude, this.offsetPosition.latitude, this.offsetPosition.altitude);
                    }
                    else
                    {
                        this.positionCacheDelegate.addCoordinate(this.gpsPosition.longitude, this.gpsPosition.latitude, this.gpsPosition.altitude);
                    }
                }

                if (logFix)
                {
                    // Remember details of last logged fix

                    if (this.firstLoggedFixDateTime == null)
                    {
                        this.firstLoggedFixDateTime = this.fixDateTime;
                    }
                    // The raw position is remembered, not the offset one, so the distance rule
                    // measures movement of the GPS antenna position.
                    this.lastLoggedFix.latitude = this.gpsPosition.latitude;
                    this.lastLoggedFix.longitude = this.gpsPosition.longitude;
                    this.lastLoggedFix.dateTime = this.fixDateTime;
                    this.lastLoggedFix.fixNumber = this.fixNumber;

                    // Increment the number of fixes logged

                    this.numFixesLogged++;
                }

                if (logFix && (this.positionDelegate != null))
                {
                    // Notify the user interface of the logged position

                    AndroidUtils au = AndroidUtils.getInstance();
                    Activity activity = au.getActivity();
                    final PositionDelegate delegate = this.positionDelegate;
                    activity.runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // This runs later on the UI thread outside the lock and reads the
                            // fields current at that moment, so it reports whichever position is
                            // held then.
                            boolean useOffset = configDelegate.getOffsetPosition();
                            GeogPosition position = useOffset ? offsetPosition : gpsPosition;

                            delegate.onPositionLoggedNotification(position.latitude, position.longitude);
                        }

                    });
                }
            }
        }

        // Flush accumulated HPR values
        if (this.hprDelegate != null)
        {
            // Runs after every fix, logged or not, so the HPR delegate only accumulates readings
            // received between two fixes.
            this.hprDelegate.clear();
        }
    }

    /**
     * The positionCacheDelegate is used here without a null check. Cached Y, X and Z averages are
     * passed as latitude, longitude and altitude, since coordinates were added as longitude,
     * latitude, altitude.
     */
    synchronized String getAveragePositionValue(boolean asDMS, boolean latitude, boolean getAltitude)
    {
        GeogPosition avgCoordinate = new GeogPosition(this.positionCacheDelegate.getAverageY(), this.positionCacheDelegate.getAverageX(), this.positionCacheDelegate.getAverageZ());

        if (getAltitude)
        {
            return avgCoordinate.getAltitude();
        }

        return asDMS ? avgCoordinate.toDMS(latitude) : avgCoordinate.toDeg(latitude);

    }

    /**
     * Returns null unless both the cache and the configuration are present. Any format other than
     * XML or JSON takes the CSV branch, and for TEXT the result is just that header line, because
     * appendLogField writes nothing for TEXT.
     */
    synchronized String getAveragePositionData(boolean includeExtendedStats)
    {
        StringBuffer sb = new StringBuffer();
        if ((this.positionCacheDelegate != null) && (this.configDelegate != null))
        {
            GeogPosition avgCoordinate = new GeogPosition(this.positionCacheDelegate.getAverageY(), this.positionCacheDelegate.getAverageX(), this.positionCacheDelegate.getAverageZ());
            TextFileFormat.FileFormat logFormat = getLogFormat();

            if (logFormat == TextFileFormat.FileFormat.XML)
            {
                sb.append("<AveragePosition>");
            }
            else if (logFormat == TextFileFormat.FileFormat.JSON)
            {
                sb.append("{ ");
            }
            else
            {
                // Assume CSV format
                sb.append("Name;AverageGPSLatitude;AverageGPSLongitude;AverageGPSAltitude");
                if (includeExtendedStats)
                {
                    sb.append(";MinimumGPSLatitude;MinimumGPSLongitude;MinimumGPSAltitude;");
                    sb.append("MaximumGPSLatitude;MaximumGPSLongitude;MaximumGPSAltitude;");
                    sb.append("StdDevGPSLatitude;StdDevGPSLongitude;StdDevGPSAltitude");
                    // DurationSeconds appears only once a fix has been logged, matching the
                    // condition on the value further down.
                    if (this.firstLoggedFixDateTime != null)
                    {
                        sb.append(";DurationSeconds");
                    }
                    sb.append(";NumFixes");
                }
                sb.append("\n");
            }
            appendLogField(sb, "Name", this.configDelegate.getName(), false, logFormat);
            appendLogField(sb, "AverageGPSLatitude", avgCoordinate.toDeg(true), false, logFormat);
            appendLogField(sb, "AverageGPSLongitude", avgCoordinate.toDeg(false), false, logFormat);
            // Without extended statistics, altitude is the last field and gets no trailing
            // separator.
            appendLogField(sb, "AverageGPSAltitude", avgCoordinate.getAltitude(), !includeExtendedStats, logFormat);
            if (includeExtendedStats)
            {
                GeogPosition minCoordinate = new GeogPosition(this.positionCacheDelegate.getMinimumY(), this.positionCacheDelegate.getMinimumX(), this.positionCacheDelegate.getMinimumZ());
                GeogPosition maxCoordinate = new GeogPosition(this.positionCacheDelegate.getMaximumY(), this.positionCacheDelegate.getMaximumX(), this.positionCacheDelegate.getMaximumZ());

                appendLogField(sb, "MinimumGPSLatitude", minCoordinate.toDeg(true), false, logFormat);
                appendLogField(sb, "MinimumGPSLongitude", minCoordinate.toDeg(false), false, logFormat);
                appendLogField(sb, "MinimumGPSAltitude", minCoordinate.getAltitude(), false, logFormat);
                appendLogField(sb, "MaximumGPSLatitude", maxCoordinate.toDeg(true), false, logFormat);
                appendLogField(sb, "MaximumGPSLongitude", maxCoordinate.toDeg(false), false, logFormat);
                appendLogField(sb, "MaximumGPSAltitude", maxCoordinate.getAltitude(), false, logFormat);
                // Standard deviations are narrowed to float and printed with six decimals.
                appendLogField(sb, "StdDevGPSLatitude", String.format("%.6f", (float) this.positionCacheDelegate.calculateStandardDeviationY()), false, logFormat);
                appendLogField(sb, "StdDevGPSLongitude", String.format("%.6f", (float) this.positionCacheDelegate.calculateStandardDeviationX()), false, logFormat);
                appendLogField(sb, "StdDevGPSAltitude", String.format("%.6f", (float) this.positionCacheDelegate.calculateStandardDeviationZ()), false, logFormat);
                if (this.firstLoggedFixDateTime != null)
                {
                    long elapsedTimeInMS = this.fixDateTime.getTime() - this.firstLoggedFixDateTime.getTime();

                    appendLogField(sb, "DurationSeconds", String.format("%.2f", elapsedTimeInMS / 1000.0f), false, logFormat);
                }
                appendLogField(sb, "NumFixes", String.valueOf(this.positionCacheDelegate.getNumCoordinates()), true, logFormat);
            }
            if (logFormat == TextFileFormat.FileFormat.XML)
            {
                sb.append("</AveragePosition>");
            }
            else if (logFormat == TextFileFormat.FileFormat.JSON)
            {
                sb.append(" }");
            }
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Synchronizing on the class ensures that concurrent first calls create only one instance.
     */
    static synchronized PositionMgr getInstance()
    {
        if (instance == null)
        {
            instance = new PositionMgr();
        }

        return instance;
    }

    /**
     * Every holder object is allocated here once. Other methods change them in place and read them
     * without null checks.
     */
    private PositionMgr()
    {
        super();

        this.gpsPosition = new GeogPosition();
        this.offsetPosition = new GeogPosition();
        this.lastLoggedFix = new Fix();
        this.hpr = new HPR();
        this.chpr = new HPR();

        // Create a reusable SimpleDateFormat object for quickly formatting GPS time
        this.dateFormat = new SimpleDateFormat();

        // Define a specific format for GPS date/time strings
        this.dateFormat.applyPattern("yyyyMMddHHmmss.SS");
    }

    /**
     * Steps run in a fixed order: store the fix, pick a fallback heading, advance time and count,
     * compute the offset, notify the activity, then log. logData depends on the offset and the
     * count being current.
     */
    @Override
    //
    // Implement the PositionInputDelegate interface
    //

    synchronized public void onPositionChangedNotification(final Date dateTime, final double latitude, final double longitude, final double altitude, final double accuracy, final double speed, final double heading, final int numSat)
    {
        this.gpsPosition.latitude = latitude;
        this.gpsPosition.longitude = longitude;
        this.gpsPosition.altitude = altitude;
        this.gpsAccuracy = accuracy;
        this.gpsSpeed = speed;
        this.gpsNumSat = numSat;

        // Only take the heading from here while no HPR data has been received

        if (!this.hpr_ok)
        {
            // Before any HPR data arrives, a keyboard heading takes priority over the heading
            // supplied with the fix; the raw and corrected values are kept equal.
            if ((this.configDelegate != null) && this.configDelegate.getHeadingViaKeyboard())
            {
                // The keyboard has been configured as a data source for heading data
                this.hpr.heading = Maths.s2d(this.configDelegate.getKeyboardHeading(), false);
                this.chpr.heading = this.hpr.heading;
            }
            else
            {
                // No HPR data and no keyboard, use GPS supplied heading data
                this.hpr.heading = heading;
                this.chpr.heading = this.hpr.heading;
            }
        }

        this.fixDateTime = dateTime;
        // The count is advanced before logData so that the fix-interval rule compares against this
        // fix.
        this.fixNumber++;

        // Calculate the offset position from the current GPS location
        // this will be used when logging location data to file, submitting to a server
        // and when recording the location in an array of coordinates for the purposes
        // of working out an average location

        calcOffsetPosition();
        if (this.positionDelegate != null)
        {
            // The activity implements the PositionDelegate interface
            AndroidUtils au = AndroidUtils.getInstance();

            Activity activity = au.getActivity();
            final PositionDelegate delegate = this.positionDelegate;
            // The notification carries no values; the activity reads them back through the
            // synchronized getters.
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    delegate.onPositionChangedNotification();
                }

            });
        }

        logData();
    }

    @Override
    public synchronized void onPositionAvailableNotification(final boolean gpsOk, boolean hprOk)
    {
        // Only a change in GPS availability acts; hprOk is not used here.
        if (this.gpsOK != gpsOk)
        {
            this.gpsOK = gpsOk;

            if ((gpsAvail != null) && (gpsNotAvail != null))
            {
                AndroidUtils au = AndroidUtils.getInstance();
                String title = this.gpsOK ? gpsAvail : gpsNotAvail;

                au.displayAlertMsg(title, true);
            }

            if (this.positionDelegate != null)
            {
                // The activity implements the PositionDelegate interface
                AndroidUtils au = AndroidUtils.getInstance();

                Activity activity = au.getActivity();
                final PositionDelegate delegate = this.positionDelegate;
                activity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Reads the gpsOK field when the runnable runs on the UI thread, not when
                        // it was posted.
                        delegate.onPositionAvailableNotification(gpsOK);
                    }

                });
            }
        }
    }

    @Override
    public synchronized void onHPRChangedNotification(double heading, double pitch, double roll)
    {
        this.hpr.heading = heading;
        this.hpr.pitch = pitch;
        this.hpr.roll = roll;

        // A keyboard heading overrides the sensor heading, but the sensor pitch and roll are kept.
        if ((this.configDelegate != null) && this.configDelegate.getHeadingViaKeyboard())
        {
            // The keyboard has been configured as a data source for heading data
            this.hpr.heading = Maths.s2d(this.configDelegate.getKeyboardHeading(), false);
        }

        if ((this.configDelegate != null) && this.configDelegate.getHPRCorrection())
        {
            // Corrections are added with no wrap-around: a heading of 350 with a correction of
            // "15" gives 365.
            this.chpr.heading = this.hpr.heading + Maths.s2d(this.configDelegate.getHeadingCorrection(), false);
            this.chpr.pitch = this.hpr.pitch + Maths.s2d(this.configDelegate.getPitchCorrection(), false);
            this.chpr.roll = this.hpr.roll + Maths.s2d(this.configDelegate.getRollCorrection(), false);
        }
        else
        {
            this.chpr.heading = this.hpr.heading;
            this.chpr.pitch = this.hpr.pitch;
            this.chpr.roll = this.hpr.roll;
        }

        // We now know that the HPR information exists
        this.hpr_ok = true;

        // The HPR delegate receives corrected values, which is why hprDelegateHolds uses it for
        // raw data only while correction is off.
        if (this.hprDelegate != null)
        {
            AndroidUtils au = AndroidUtils.getInstance();

            Activity activity = au.getActivity();
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Reads chpr when the runnable runs, so a later HPR update may already be
                    // reflected.
                    hprDelegate.onHPRChangedNotification(chpr.heading, chpr.pitch, chpr.roll);
                }

            });
        }
    }

    //
    // Called to set GPS notification text
    //

    static void setText(String available, String notAvailable)
    {
        // Both titles must be non-null before availability alerts are displayed.
        gpsAvail = available;
        gpsNotAvail = notAvailable;
    }

}
