package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Starts the app under Robolectric as the launcher does before each test, and gives it what the
 * device would: GPS fixes and sensor events. The app's singletons outlive a test in Robolectric's
 * sandbox, so they are reset before each start.
 */
@RunWith(RobolectricTestRunner.class)
abstract class AppDriver {

    ActivityController<DataScreen> main;
    DataScreen screen;
    DataView rows;
    DataModelMgr model;

    @Before
    public void launchApp() throws Exception {
        main = launch();
        screen = main.get();
        rows = findView(screen.getWindow().getDecorView(), DataView.class);
        model = DataModelMgr.getInstance();
    }

    /** The value shown on the main screen's row. */
    String row(int id) {
        return rows.getRowValue(id);
    }

    <T extends View> T find(Class<T> cls) {
        return findView(screen.getWindow().getDecorView(), cls);
    }

    /** A reading of the device's sensor of that type. */
    void sensor(int type, float... values) {
        SensorManager sm = screen.getSystemService(SensorManager.class);
        Sensor sensor = sm.getDefaultSensor(type);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(System.nanoTime()).build());
        idle();
    }

    /** Opens Settings, makes the change there, and comes back to the main screen. */
    void inSettings(Consumer<ActivityController<SettingsScreen>> change) {
        ActivityController<SettingsScreen> settings = openSettings(main);
        change.accept(settings);
        back(settings, main);
    }

    /** Types a value on the value screen of a settings row and saves it with OK. */
    static void enter(ActivityController<SettingsScreen> settings, String label, String value) {
        ActivityController<ValueScreen> vs = openValue(settings, label);
        findView(vs.get().getWindow().getDecorView(), EditText.class).setText(value);
        findView(vs.get().getWindow().getDecorView(), Button.class).performClick();
        back(vs, settings);
    }

    static <T extends View> T findView(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts that the drawing writes on a canvas of the given size. */
    static List<String> textsDrawn(int width, int height, Consumer<Canvas> drawing) {
        final List<String> texts = new ArrayList<>();
        drawing.accept(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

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
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        Class<DataScreen> cls = (Class<DataScreen>) Class.forName(launchers.get(0).activityInfo.name);
        ActivityController<DataScreen> controller = Robolectric.buildActivity(cls, intent);
        SensorManager sm = controller.get().getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        controller.setup();
        idle();
        return controller;
    }

    static ActivityController<SettingsScreen> openSettings(ActivityController<DataScreen> main) {
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        return start(main, SettingsScreen.class);
    }

    /** Clicks the settings row with this label and opens the screen that it starts. */
    static ActivityController<ValueScreen> openValue(ActivityController<SettingsScreen> settings, String label) {
        row(settings.get(), label).performClick();
        return start(settings, ValueScreen.class);
    }

    /** The screen in front closes and the one below comes back, in the order Android uses. */
    static void back(ActivityController<?> front, ActivityController<?> below) {
        front.pause();
        below.restart().resume();
        front.stop().destroy();
        idle();
    }

    /** Starts the screen that the one in front asked for, in the order Android uses. */
    static <T extends android.app.Activity> ActivityController<T> start(ActivityController<?> front, Class<T> cls) {
        Intent intent = shadowOf(front.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        front.pause();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        front.stop();
        idle();
        return controller;
    }

    /** Lays the screen out with every settings group open. */
    static View layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        ExpandableListView list = findView(root, ExpandableListView.class);
        if (list != null) {
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
        return root;
    }

    /** The rows of every list on the screen, laid out. */
    static List<ViewGroup> rows(android.app.Activity activity) {
        List<ViewGroup> rows = new ArrayList<>();
        addRows(layout(activity), rows);
        return rows;
    }

    private static void addRows(View view, List<ViewGroup> rows) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group instanceof AbsListView) rows.add((ViewGroup) group.getChildAt(i));
            else addRows(group.getChildAt(i), rows);
        }
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The first list row that shows this text. */
    static ViewGroup row(android.app.Activity activity, String text) {
        for (ViewGroup row : rows(activity)) if (hasText(row, text)) return row;
        return null;
    }

    /** The switch on the row with this label. */
    static Switch switchOf(SettingsScreen settings, String label) {
        for (ViewGroup row : rows(settings)) {
            Switch sw = findView(row, Switch.class);
            if (sw != null && hasText(row, label)) return sw;
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix from the device's location provider. */
    static void fix(double latitude, double longitude, double altitude, float accuracy) {
        fix(System.currentTimeMillis(), latitude, longitude, altitude, accuracy);
    }

    static void fix(long time, double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(location);
        idle();
    }
}
