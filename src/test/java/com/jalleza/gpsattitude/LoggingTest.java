/*
 * Tests fix logging driven by the main screen's log button. Each test starts a log, feeds GPS
 * fixes with explicit timestamps through AppDriver, stops the log and reads back the closed file.
 * The tests check the file name and the fix counts, the XML, CSV and JSON line layouts, and which
 * fixes the by-fix-count, by-distance and by-time rules keep. Within a test, a new log is started
 * only after a one-second sleep, so that it gets a file name different from the previous one.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class LoggingTest extends AppDriver {

    /**
     * The first Button found in the main screen's views.
     */
    private Button log;

    @Before
    public void findViews() {
        log = find(Button.class);
    }

    /** Logs the given fixes, one a second apart, and returns the lines of the closed file. */
    private List<String> logFixes(double... latitudes) throws Exception {
        log.performClick();
        // The file may not exist until the first fix is logged, so its name is read again after
        // the fixes.
        String file = FileLogger.getInstance().getLogFile();
        long time = System.currentTimeMillis();
        // Pre-increment: the first fix is one second after now. For latitudes 50.1 and 50.2 the
        // times are now+1000 and now+2000.
        for (double latitude : latitudes) fix(time += 1000, latitude, 4.0, 10, 5f);
        if (file == null) file = FileLogger.getInstance().getLogFile();
        // Stopping closes the file, so every line is on disk before it is read.
        log.performClick();
        return Files.readAllLines(new File(file).toPath());
    }

    /**
     * Switches XML off so that the given format is the only one on.
     */
    private void useFormat(int format) {
        model.setBooleanValue(DataModelMgr.E_DT_XML, false);
        model.setBooleanValue(format, true);
    }

    @Test
    public void startLoggingWritesOneFileCountsAndPlotsEachFix() throws Exception {
        // An interval of 1 logs every fix.
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        ShadowToast.reset();
        log.performClick();
        assertEquals("Stop logging", log.getText().toString());
        assertEquals("Logging to " + FileLogger.getInstance().getLogDir(), ShadowToast.getTextOfLatestToast());
        fix(50.1, 4.0, 10, 5f);
        String file = FileLogger.getInstance().getLogFile();
        assertTrue(new File(file).getName().matches("ANDROID_TEST_\\d{14}\\.xml"));
        fix(50.2, 4.0, 10, 5f);
        fix(50.3, 4.0, 10, 5f);
        assertEquals("3", row(DataScreen.E_DT_NUM_FIXES));
        // Each fix is counted on the main screen and in the position cache.
        assertEquals(3, PositionMgr.getInstance().positionCacheDelegate.getNumCoordinates());
        log.performClick();
        assertEquals("Start logging", log.getText().toString());
        assertNull(FileLogger.getInstance().getLogFile());
        List<String> lines = Files.readAllLines(new File(file).toPath());
        // The XML log has no header line: three fixes give three lines.
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).startsWith("<Fix><Name>ANDROID</Name><DateTime>"));
        assertTrue(lines.get(2), lines.get(2).contains("<GPSLatitude>50.3</GPSLatitude>"));

        // A new log starts from nothing: its first fix is logged at once into a new file.
        Thread.sleep(1000);
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "5");
        log.performClick();
        assertEquals("0", row(DataScreen.E_DT_NUM_FIXES));
        // Starting a new log resets both counts to zero.
        assertEquals(0, PositionMgr.getInstance().positionCacheDelegate.getNumCoordinates());
        fix(50.4, 4.0, 10, 5f);
        assertEquals("1", row(DataScreen.E_DT_NUM_FIXES));
        assertFalse(file.equals(FileLogger.getInstance().getLogFile()));
    }

    @Test
    public void csvStartsWithItsHeaderAndJsonLinesAreObjects() throws Exception {
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        useFormat(DataModelMgr.E_DT_CSV);
        List<String> csv = logFixes(50.1, 50.2);
        // A header line plus two fixes gives three lines.
        assertEquals("Name;DateTime;ProgressionSeconds;GPSLatitude;GPSLongitude;GPSAltitude;Heading;GPSAccuracy;GPSSpeed;GPSNumSatellites", csv.get(0));
        assertEquals(3, csv.size());
        String[] fields = csv.get(2).split(";");
        assertEquals(10, fields.length);
        assertEquals("50.2", fields[3]);
        // ProgressionSeconds: the second fix is one second after the first.
        assertEquals("1.00", fields[2]);

        Thread.sleep(1000);
        model.setBooleanValue(DataModelMgr.E_DT_CSV, false);
        model.setBooleanValue(DataModelMgr.E_DT_JSON, true);
        List<String> json = logFixes(50.3, 50.4);
        // The JSON log has no header line: one object per fix.
        assertEquals(2, json.size());
        JSONObject line = new JSONObject(json.get(1));
        assertEquals("50.4", line.getString("GPSLatitude"));
        assertEquals("ANDROID", line.getString("Name"));
    }

    @Test
    public void fixesAreLoggedByFixCountDistanceOrTime() throws Exception {
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "3");
        assertEquals(3, logFixes(50.1, 50.2, 50.3, 50.4, 50.5, 50.6, 50.7).size());      // 1st, 4th, 7th

        // By distance: strictly more than 100 m from the last logged fix.
        Thread.sleep(1000);
        model.setBooleanValue(DataModelMgr.E_DT_LOG_BY_FIX, false);
        model.setBooleanValue(DataModelMgr.E_DT_LOG_BY_DISTANCE, true);
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_DISTANCE_INTERVAL, "100");
        float[] metres = new float[1];
        // 0.0009 degrees of latitude is just over 100 m. From 50.0, the fix at 50.00089 is not
        // logged and 50.0009 is. From 50.0009, 50.0017 (0.0008 degrees away) is not logged and
        // 50.0019 (0.001 degrees away) is.
        Location.distanceBetween(50.0, 4.0, 50.0009, 4.0, metres);
        assertTrue(metres[0] > 100 && metres[0] < 101);
        List<String> lines = logFixes(50.0, 50.00089, 50.0009, 50.0017, 50.0019);
        assertEquals(3, lines.size());                                                    // 50.0, 50.0009, 50.0019
        assertTrue(lines.get(1).contains("<GPSLatitude>50.0009</GPSLatitude>"));

        // By time: a whole number of seconds at least the interval since the last logged fix.
        Thread.sleep(1000);
        model.setBooleanValue(DataModelMgr.E_DT_LOG_BY_DISTANCE, false);
        model.setBooleanValue(DataModelMgr.E_DT_LOG_BY_TIME, true);
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_TIME_INTERVAL, "2");
        log.performClick();
        long t = System.currentTimeMillis();
        fix(t, 50.1, 4.0, 0, 5f);
        String file = FileLogger.getInstance().getLogFile();
        // 1999 ms after the logged fix, so it is skipped; 50.3 at 2000 ms is logged. 50.4 comes
        // 1999 ms after 50.3, so it is skipped too.
        fix(t + 1999, 50.2, 4.0, 0, 5f);
        fix(t + 2000, 50.3, 4.0, 0, 5f);
        fix(t + 3999, 50.4, 4.0, 0, 5f);
        log.performClick();
        lines = Files.readAllLines(new File(file).toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).contains("<GPSLatitude>50.3</GPSLatitude>"));
    }
}
