package com.jalleza.gpsattitude;

import static com.jalleza.gpsattitude.AppDriver.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    private ActivityController<DataScreen> main;
    private DataScreen screen;
    private DataView rows;

    @Before
    public void launch() throws Exception {
        main = AppDriver.launch();
        screen = main.get();
        rows = StartTest.findView(screen.getWindow().getDecorView(), DataView.class);
    }

    private String row(int id) {
        return rows.getRowValue(id);
    }

    private void sensor(int type, float... values) {
        SensorManager sm = (SensorManager) screen.getSystemService(SensorManager.class);
        Sensor sensor = sm.getDefaultSensor(type);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(System.nanoTime()).build());
        AppDriver.idle();
    }

    @Test
    public void gpsFixesAndSensorEventsFillTheRows() {
        fix(51.5, -0.125, 12.5, 4.5f);
        assertEquals("51.5", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("-0.125", row(DataScreen.E_DT_GPS_LON));
        assertEquals("12.50", row(DataScreen.E_DT_GPS_ALT));
        assertEquals("4.50", row(DataScreen.E_DT_GPS_ACC));
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        assertNotEquals("Unknown", row(DataScreen.E_DT_LAST_FIX));

        // Device flat, face up, with magnetic north along its x axis: it points west. Tilted
        // forward and to the side, it gives pitch and roll. The rows show them with the next fix.
        sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        fix(51.5001, -0.125, 12.5, 4.5f);
        assertEquals("270.00", row(DataScreen.E_DT_HEADING));
        sensor(Sensor.TYPE_ACCELEROMETER, 4.905f, 4.905f, 6.937f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        fix(51.5002, -0.125, 12.5, 4.5f);
        assertEquals("-30.00", row(DataScreen.E_DT_PITCH));
        assertEquals("-35.26", row(DataScreen.E_DT_ROLL));
    }

    @Test
    public void fixesOfFiftyMetresOrWorseMarkGpsUnavailable() {
        fix(51.5, -0.125, 0, 49.9f);
        assertEquals("OK", row(DataScreen.E_DT_GPS_SIGNAL));
        ShadowToast.reset();
        fix(51.6, -0.125, 0, 50f);
        assertEquals("None", row(DataScreen.E_DT_GPS_SIGNAL));
        assertEquals("GPS is not available", ShadowToast.getTextOfLatestToast());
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
        Thread.sleep(20);
        fix(51.5, -0.125, 3, 5f);
        assertEquals(lastFix, row(DataScreen.E_DT_LAST_FIX));
        fix(51.5, -0.125, 4, 5f);
        assertNotEquals(lastFix, row(DataScreen.E_DT_LAST_FIX));
    }

    /** Opens Settings, runs the change there, and comes back to the main screen. */
    private void inSettings(java.util.function.Consumer<ActivityController<SettingsScreen>> change) {
        ActivityController<SettingsScreen> settings = AppDriver.openSettings(main);
        change.accept(settings);
        AppDriver.back(settings, main);
    }

    static void enter(ActivityController<SettingsScreen> settings, String label, String value) {
        ActivityController<ValueScreen> vs = AppDriver.openValue(settings, label);
        StartTest.findView(vs.get().getWindow().getDecorView(), android.widget.EditText.class).setText(value);
        StartTest.findView(vs.get().getWindow().getDecorView(), android.widget.Button.class).performClick();
        AppDriver.back(vs, settings);
    }

    @Test
    public void simulatorMovesOnceASecondAtItsSpeedAndHeading() throws Exception {
        fix(51.5, -0.125, 0, 5f);
        inSettings(settings -> {
            AppDriver.switchOf(settings.get(), "Simulator").performClick();
            enter(settings, "Simulator speed:", "500");
            enter(settings, "Simulator heading:", "90");
        });
        PositionMgr pm = PositionMgr.getInstance();
        Thread.sleep(1200);
        AppDriver.idle();
        double lat = pm.getLatitude(false), lon = pm.getLongitude(false);
        float[] start = new float[2];
        android.location.Location.distanceBetween(51.5, -0.125, lat, lon, start);
        assertTrue(start[0] < 5000);
        Thread.sleep(2100);
        AppDriver.idle();
        float[] moved = new float[2];
        android.location.Location.distanceBetween(lat, lon, pm.getLatitude(false), pm.getLongitude(false), moved);
        long steps = Math.round(moved[0] / 500);
        assertTrue(steps >= 2 && steps <= 3);
        assertEquals(steps * 500, moved[0], steps * 2.5);
        assertEquals(90, moved[1], 0.5);
        assertEquals(String.valueOf(pm.getLatitude(false)).substring(0, 6), row(DataScreen.E_DT_GPS_LAT).substring(0, 6));
    }

    @Test
    public void keyboardHeadingIsShownWhileGpsMovesThePosition() {
        inSettings(settings -> {
            AppDriver.switchOf(settings.get(), "Heading via keyboard").performClick();
            enter(settings, "Heading value:", "123.5");
        });
        fix(52.25, 1.5, 0, 5f);
        assertEquals("123.50", row(DataScreen.E_DT_HEADING));
        assertEquals("52.25", row(DataScreen.E_DT_GPS_LAT));
        fix(52.26, 1.5, 0, 5f);
        assertEquals("52.26", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("123.50", row(DataScreen.E_DT_HEADING));
    }
}
