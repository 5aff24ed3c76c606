/*
 * Checks the data sources behind the main screen's rows. These are GPS fixes, accelerometer and
 * magnetic sensor events, the simulator, typed-in heading and replay of the app's own XML and JSON
 * logs. Sensor readings only show up in the rows with the next fix, so each attitude check sends a
 * fix with a slightly different position. Replay runs on a thread inside PositionReplay. Tests
 * wait for it by sleeping and idling in a loop, or by joining that thread through reflection,
 * before reading the rows. The last test calls the XML and JSON line splitters directly.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class SourcesTest extends AppDriver {

    @Test
    public void gpsFixesAndSensorEventsFillTheRows() {
        // Latitude and longitude are shown as given, while altitude and accuracy are shown with
        // two decimals.
        fix(51.5, -0.125, 12.5, 4.5f);
        assertEquals("51.5", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("-0.125", row(DataScreen.E_DT_GPS_LON));
        assertEquals("12.50", row(DataScreen.E_DT_GPS_ALT));
        assertEquals("4.50", row(DataScreen.E_DT_GPS_ACC));
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        assertNotEquals("Unknown", row(DataScreen.E_DT_LAST_FIX));

        // Device flat, face up, with magnetic north along its x axis: it points west. Tilted
        // forward and to the side, it gives pitch and roll. The rows show them with the next fix.
        flat();
        fix(51.5001, -0.125, 12.5, 4.5f);
        assertEquals("270.00", row(DataScreen.E_DT_HEADING));
        tilted();
        fix(51.5002, -0.125, 12.5, 4.5f);
        // The tilted reading has x and y each at half of g. Pitch comes out as -asin(4.905 / 9.81)
        // = -30, and roll as -atan(4.905 / 6.937) = -35.26.
        assertEquals("-30.00", row(DataScreen.E_DT_PITCH));
        assertEquals("-35.26", row(DataScreen.E_DT_ROLL));
    }

    @Test
    public void fixesOfFiftyMetresOrWorseMarkGpsUnavailable() {
        // 49.9 m still counts as a good fix, while 50 m and above counts as no signal.
        fix(51.5, -0.125, 0, 49.9f);
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        ShadowToast.reset();
        fix(51.6, -0.125, 0, 50f);
        assertEquals("None", row(DataScreen.E_DT_GPS_SIGNAL));
        assertEquals("GPS is not available", ShadowToast.getTextOfLatestToast());
        // The 50 m fix is not shown: the latitude stays at the last good one.
        assertEquals("51.5", row(DataScreen.E_DT_GPS_LAT));
        fix(51.7, -0.125, 0, 3f);
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        assertEquals("GPS is available", ShadowToast.getTextOfLatestToast());
        assertEquals("51.7", row(DataScreen.E_DT_GPS_LAT));
    }

    @Test
    public void anUnchangedPositionIsNotANewFix() throws Exception {
        fix(51.5, -0.125, 3, 5f);
        String lastFix = row(DataScreen.E_DT_LAST_FIX);
        // The pause makes sure a new fix time would differ from the old one.
        Thread.sleep(20);
        fix(51.5, -0.125, 3, 5f);
        assertEquals(lastFix, row(DataScreen.E_DT_LAST_FIX));
        // A change in altitude alone is enough to count as a new fix.
        fix(51.5, -0.125, 4, 5f);
        assertNotEquals(lastFix, row(DataScreen.E_DT_LAST_FIX));
    }

    @Test
    public void simulatorMovesOnceASecondAtItsSpeedAndHeading() throws Exception {
        fix(51.5, -0.125, 0, 5f);
        inSettings(settings -> {
            switchOf(settings.get(), "Simulator").performClick();
            enter(settings, "Simulator speed:", "500");
            enter(settings, "Simulator heading:", "90");
            // Off and on again at once: still one step a second.
            switchOf(settings.get(), "Simulator").performClick();
            switchOf(settings.get(), "Simulator").performClick();
        });
        PositionMgr pm = PositionMgr.getInstance();
        Thread.sleep(1200);
        idle();
        double lat = pm.getLatitude(false), lon = pm.getLongitude(false);
        float[] start = new float[2];
        android.location.Location.distanceBetween(51.5, -0.125, lat, lon, start);
        // Once started, the simulator must begin close to the last real fix, not somewhere else.
        assertTrue(start[0] < 5000);
        Thread.sleep(2100);
        idle();
        float[] moved = new float[2];
        android.location.Location.distanceBetween(lat, lon, pm.getLatitude(false), pm.getLongitude(false), moved);
        // Over about 2.1 s there should be 1 to 3 steps of 500 m each, with up to 2.5 m of
        // rounding allowed per step. Each step points east, at 90 degrees.
        long steps = Math.round(moved[0] / 500);
        assertTrue(steps >= 1 && steps <= 3);
        assertEquals(steps * 500, moved[0], steps * 2.5);
        assertEquals(90, moved[1], 0.5);
        // The row must show the simulator's position, compared on the first six characters to
        // avoid formatting differences.
        assertEquals(String.valueOf(pm.getLatitude(false)).substring(0, 6), row(DataScreen.E_DT_GPS_LAT).substring(0, 6));
    }

    @Test
    public void keyboardHeadingIsShownWhileGpsMovesThePosition() {
        inSettings(settings -> {
            switchOf(settings.get(), "Heading via keyboard").performClick();
            // The typed heading is shown with two decimals and must stay while fixes move the
            // position.
            enter(settings, "Heading value:", "123.5");
        });
        fix(52.25, 1.5, 0, 5f);
        assertEquals("123.50", row(DataScreen.E_DT_HEADING));
        assertEquals("52.25", row(DataScreen.E_DT_GPS_LAT));
        fix(52.26, 1.5, 0, 5f);
        assertEquals("52.26", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("123.50", row(DataScreen.E_DT_HEADING));
    }

    /** Logs three fixes in the given format, replays the file, and returns the replayed rows. */
    private void replayOwnLog(String format) throws Exception {
        inSettings(settings -> {
            // Clicking only when the switch is off avoids turning off a format that is already
            // chosen.
            if (!switchOf(settings.get(), format).isChecked()) switchOf(settings.get(), format).performClick();
            enter(settings, "Fix interval:", "1");
        });
        // The replay list, read before the log is written, shows it afterwards.
        assertTrue(new File(FileLogger.getInstance().getLogDir(), "earlier.xml").createNewFile());
        // "earlier.xml" must be the only entry in the list, so the log written below is not in it
        // yet.
        assertEquals(1, model.getNumberOfValues(DataModelMgr.E_DT_REPLAY_DATA_FILE));
        Button log = find(Button.class);
        log.performClick();
        tilted();
        fix(50.1, 4.1, 10, 5f);
        flat();
        fix(50.2, 4.2, 20, 5f);
        tilted();
        fix(50.3, 4.3, 30, 5f);
        log.performClick();
        // Only files that start with "ANDROID" and have this format's extension count. Exactly one
        // must exist after one start and stop of logging.
        File[] logs = new File(FileLogger.getInstance().getLogDir()).listFiles((dir, name) -> name.startsWith("ANDROID") && name.endsWith("." + format.toLowerCase()));
        assertEquals(1, logs.length);
        // A fix at latitude 1 gives a known starting row, so the collected list starts with "1".
        fix(1, 1, 1, 5f);
        inSettings(settings -> {
            switchOf(settings.get(), "Replay data").performClick();
            ActivityController<ValueScreen> vs = openValue(settings, "Replay file:");
            row(vs.get(), logs[0].getName()).performClick();
            // The first Button in the value screen confirms the file picked.
            findView(vs.get().getWindow().getDecorView(), Button.class).performClick();
            back(vs, settings);
            // The first file picked is only stored: replay starts when Replay data is switched on.
            switchOf(settings.get(), "Replay data").performClick();
            switchOf(settings.get(), "Replay data").performClick();
        });
        // One fix a second, each shown on its own with its own attitude, the first included.
        java.util.List<String> seen = new java.util.ArrayList<>();
        // Up to 40 checks at 150 ms each, 6 s in all, collect each distinct row state until the
        // third fix appears.
        for (int i = 0; i < 40 && !seen.contains("50.3 -30.00"); i++) {
            Thread.sleep(150);
            idle();
            String shown = row(DataScreen.E_DT_GPS_LAT) + (row(DataScreen.E_DT_GPS_LAT).equals("1") ? "" : " " + row(DataScreen.E_DT_PITCH));
            if (!seen.contains(shown)) seen.add(shown);
        }
        // The flat fix shows its pitch as -0.00, and this negative zero is kept in the expected
        // text.
        assertEquals(Arrays.asList("1", "50.1 -30.00", "50.2 -0.00", "50.3 -30.00"), seen);
        // These values all come from the last replayed fix, the tilted one at 50.3, 4.3 with
        // altitude 30.
        assertEquals("279.16", row(DataScreen.E_DT_HEADING));
        assertEquals("-35.26", row(DataScreen.E_DT_ROLL));
        assertEquals("4.3", row(DataScreen.E_DT_GPS_LON));
        assertEquals("30.00", row(DataScreen.E_DT_GPS_ALT));
        assertEquals("5.00", row(DataScreen.E_DT_GPS_ACC));
    }

    private void flat() {
        // Gravity on z alone means the device is flat. The magnetic field has x of 30 and z of
        // -40, which points west.
        sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
    }

    private void tilted() {
        // This is the same magnetic field as flat, with gravity split over all three axes.
        sensor(Sensor.TYPE_ACCELEROMETER, 4.905f, 4.905f, 6.937f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
    }

    @Test
    public void replaysALogItWroteAsXml() throws Exception {
        replayOwnLog("XML");

        // Replayed again, then Exit: no record comes after it.
        inSettings(settings -> {
            switchOf(settings.get(), "Replay data").performClick();
            switchOf(settings.get(), "Replay data").performClick();
        });
        // Waits up to 20 checks at 150 ms for the replay to restart at the first fix.
        for (int i = 0; i < 20 && !row(DataScreen.E_DT_GPS_LAT).equals("50.1"); i++) {
            Thread.sleep(150);
            idle();
        }
        assertEquals("50.1", row(DataScreen.E_DT_GPS_LAT));
        shadowOf(screen).clickMenuItem(R.id.exit);
        // 2.3 s would cover two more one-second steps, but after Exit the row must still show
        // 50.1.
        Thread.sleep(2300);
        idle();
        assertEquals("50.1", row(DataScreen.E_DT_GPS_LAT));
    }

    @Test
    public void replaysALogItWroteAsJson() throws Exception {
        replayOwnLog("JSON");
    }

    private static void awaitReplay() throws Exception {
        // The replay thread lives in a private field, so reflection is used to join it for up to 5
        // s before the rows are read.
        java.lang.reflect.Field thread = PositionReplay.class.getDeclaredField("thread");
        thread.setAccessible(true);
        ((Thread) thread.get(PositionReplay.instance)).join(5000);
        idle();
    }

    @Test
    public void replayReportsBadLinesAndMissingFiles() throws Exception {
        File bad = new File(FileLogger.getInstance().getLogDir(), "bad.xml");
        try (FileWriter w = new FileWriter(bad)) {
            // This line has latitude and longitude but no heading, so the whole replay is refused.
            w.write("<Fix><GPSLatitude>50.1</GPSLatitude><GPSLongitude>4.1</GPSLongitude></Fix>\n");
        }
        ShadowToast.reset();
        PositionReplay.getInstance().setFile("bad.xml");
        PositionReplay.getInstance().start();
        awaitReplay();
        assertEquals("The replay file has a line without latitude, longitude or heading", ShadowToast.getTextOfLatestToast());
        // Nothing from the refused file reaches the rows.
        assertEquals("0", row(DataScreen.E_DT_GPS_LAT));

        // A replay file that has gone when the app starts with Replay data on.
        KeyValueMgr kvm = new KeyValueMgr("GPSAttitude", 25);
        // The values are written straight into the settings store before the activity is destroyed
        // and launched again, so the new activity starts from them.
        kvm.setValueForKey("REDF", "gone.xml", 5, false);
        kvm.setValueForKey("REDA", "YES", 5, false);
        kvm.setValueForKey("RESE", "NO", 5, false);
        main.pause().stop().destroy();
        launch();
        awaitReplay();
        assertEquals("The replay file could not be read", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logLinesAreSplitIntoFieldsOrRefused() {
        String xml = "<Fix><Name>A B</Name><GPSLatitude>-1.5</GPSLatitude><Heading></Heading></Fix>";
        assertEquals(Arrays.asList("Name", "GPSLatitude", "Heading"), XMLUtils.getTagStringList(xml));
        // An empty element gives an empty string, and spaces inside a value are kept.
        assertEquals(Arrays.asList("A B", "-1.5", ""), XMLUtils.getValueStringList(xml));
        // Mismatched tags, or text that is not XML at all, give null rather than a partial list.
        assertNull(XMLUtils.getTagStringList("<Fix><Name>A</Fix>"));
        assertNull(XMLUtils.getValueStringList("Name;GPSLatitude"));
        assertEquals(Arrays.asList("Name", "Heading"), JSONUtils.getTagStringList("{ \"Name\": \"A\", \"Heading\": \"2.50\" }"));
        // A JSON line that ends before its value gives null.
        assertNull(JSONUtils.getValueStringList("{ \"Name\": "));
    }
}
