package com.jalleza.gpsattitude;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app under Robolectric as the launcher does, and gives it what the device would: GPS
 * fixes and sensor events. The app's singletons outlive a test in Robolectric's sandbox, so they
 * are reset before each start.
 */
class AppDriver {

    static void resetApp() throws Exception {
        if (PositionSimulator.instance != null) PositionSimulator.instance.stop();
        if (PositionReplay.instance != null) PositionReplay.instance.stop();
        PositionSimulator.instance = null;
        PositionReplay.instance = null;
        PositionSensor.instance = null;
        PositionMgr.instance = null;
        AndroidUtils.singleInstance = null;
        ValueListAdapter.dataDelegate = null;
        SettingsAdapter.lastExpandedGroup = -1;
        setStatic(DataModelMgr.class, "instance", null);
        setStatic(FileLogger.class, "mgr", null);
        Scale.setDistanceUnitType(Units.DistanceUnit.METRIC);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The launcher's activity, resolved from the manifest, started with location granted. */
    @SuppressWarnings("unchecked")
    static ActivityController<DataScreen> launch() throws Exception {
        resetApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        Class<DataScreen> cls = (Class<DataScreen>) Class.forName(launchers.get(0).activityInfo.name);
        ActivityController<DataScreen> controller = Robolectric.buildActivity(cls, intent);
        SensorManager sm = (SensorManager) controller.get().getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        controller.setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix from the device's location provider. */
    static void fix(double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(location);
        idle();
    }
}
