/*
 * Drives the main screen through Robolectric. It covers the plan view's scale bar, fitting,
 * panning and zooming, the menu items, screenshots, the lock setting, deleting old log files, and
 * stopping GPS when the activity leaves the screen. The plan and logging button are looked up
 * again before each test. Tests that need plotted points first log two fixes about 1 km apart.
 * Many checks read plan.vblhc and plan.pos2pixsf directly, so they depend on those fields staying
 * visible to the test package.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScreenTest extends AppDriver {

    private PlanView plan;
    private Button log;

    @Before
    public void findViews() {
        plan = find(PlanView.class);
        // The first Button on the main screen is the logging toggle, as its "Start logging" text
        // in lockKeepsLoggingAsItIs shows.
        log = find(Button.class);
    }

    /** Logs two fixes about 1 km apart, so the plan has points to fit. */
    private void logTwoFixes() {
        // A fix interval of 1 logs every fix, so both fixes reach the plan. 0.009 degrees of
        // latitude is about 1 km.
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        log.performClick();
        fix(50.0, 4.0, 0, 5f);
        fix(50.009, 4.0, 0, 5f);
    }

    /** The texts the plan draws, at 400 by 400 pixels. */
    private List<String> drawPlan() {
        // The view needs a size before drawing, because the fit and the scale bar both depend on
        // the 400 by 400 area.
        plan.layout(0, 0, 400, 400);
        return textsDrawn(400, 400, plan::draw);
    }

    @Test
    public void scaleReadsInTheChosenUnitsAndCanBeHidden() {
        logTwoFixes();
        // The first text drawn is the scale bar label, so its unit word shows which unit setting
        // is in force.
        assertTrue(drawPlan().get(0).matches("\\d+ m"));
        ActivityController<SettingsScreen> settings = openSettings(main);
        switchOf(settings.get(), "UK").performClick();
        back(settings, main);
        assertTrue(drawPlan().get(0).matches("\\d+ yards"));
        settings = openSettings(main);
        switchOf(settings.get(), "US").performClick();
        switchOf(settings.get(), "Show scale").performClick();
        back(settings, main);
        // Turning on US and turning off Show scale in one visit leaves nothing drawn.
        // showScale(true) on the view itself then brings back the bar in feet.
        assertTrue(drawPlan().isEmpty());
        plan.showScale(true);
        assertTrue(drawPlan().get(0).matches("\\d+ feet"));
    }

    @Test
    public void planFitsWideFlatFixesWellInsideItsEdges() {
        model.setStringValue(DataModelMgr.E_DT_LOG_BY_FIX_INTERVAL, "1");
        log.performClick();
        fix(50.0, 4.0, 0, 5f);
        // At latitude 50, 0.014 degrees of longitude is about 1 km east, so the two fixes are wide
        // and flat.
        fix(50.0, 4.014, 0, 5f);
        drawPlan();
        CoordinateCacheDelegate fixes = PositionMgr.getInstance().positionCacheDelegate;
        for (int i = 0; i < 2; i++) {
            // Scaling the distance from plan.vblhc.x by plan.pos2pixsf gives each fix's pixel
            // column. 40 and 360 are 10% in from the 400-pixel edges.
            double x = (fixes.getX(i) - plan.vblhc.x) * plan.pos2pixsf;
            assertTrue("x " + x, x > 40 && x < 360);
        }
    }

    @Test
    public void scaleBarIsARoundLengthOfTheLargestFittingUnit() {
        String[] expected = {"100 m", "1 km", "300 feet", "2 miles", "100 yards", "100"};
        Units.DistanceUnit[] units = {Units.DistanceUnit.METRIC, Units.DistanceUnit.METRIC, Units.DistanceUnit.USA,
                Units.DistanceUnit.USA, Units.DistanceUnit.UK, Units.DistanceUnit.NONE};
        // These values are paired by index with units and expected on a 300-pixel canvas. For
        // example, 1 pixel per metre in metric gives "100 m", 0.1 gives "1 km", and 0.03 in US
        // units gives "2 miles". NONE gives a bare number.
        double[] pixelsPerMetre = {1, 0.1, 1, 0.03, 1, 1};
        for (int i = 0; i < units.length; i++) {
            Scale.setDistanceUnitType(units[i]);
            double scale = pixelsPerMetre[i];
            assertEquals(expected[i], textsDrawn(300, 300, canvas -> Scale.drawScale(canvas, new Paint(), scale, 0)).get(0));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotShowsTheScaleBarInThePlansBottomLeftCorner() throws Exception {
        logTwoFixes();
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        // The saved file's path is the rest of the toast after its fixed prefix.
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Screenshot saved in ".length()));
        byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] at = new int[2];
        plan.getLocationInWindow(at);
        int margin = screen.getResources().getDimensionPixelSize(R.dimen.scale_margin);
        // The pixel just inside the scale margin, 2 to the right and 1 above the plan's
        // bottom-left corner, must be the green of the scale bar.
        assertEquals(Color.GREEN, shot.getPixel(at[0] + margin + 2, at[1] + plan.getHeight() - margin - 1));
    }

    @Test
    public void lockKeepsLoggingAsItIs() {
        ActivityController<SettingsScreen> settings = openSettings(main);
        // The lock is switched on in settings and takes effect after going back, so the logging
        // button then refuses to start.
        switchOf(settings.get(), "Lock").performClick();
        back(settings, main);
        ShadowToast.reset();
        log.performClick();
        assertEquals("The data is locked", ShadowToast.getTextOfLatestToast());
        assertEquals("Start logging", log.getText().toString());
        assertFalse(model.getLogDataToFile());
    }

    @Test
    public void menuClearsScreenshotsAndExits() throws Exception {
        Menu menu = shadowOf(screen).getOptionsMenu();
        String[] titles = {"Settings", "Clear", "Screenshot", "Exit"};
        // The menu must list these titles in this order.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], menu.getItem(i).getTitle().toString());

        logTwoFixes();
        shadowOf(screen).clickMenuItem(R.id.clear);
        assertEquals(0, PositionMgr.getInstance().positionCacheDelegate.getNumCoordinates());

        shadowOf(screen).clickMenuItem(R.id.screenshot);
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith("Screenshot saved in " + FileLogger.getInstance().getLogDir()));
        byte[] png = new byte[4];
        try (FileInputStream in = new FileInputStream(message.substring("Screenshot saved in ".length()))) {
            // A PNG file starts with one byte and then the letters "PNG", so bytes 1 to 3 are
            // compared as text.
            assertEquals(4, in.read(png));
        }
        assertEquals("PNG", new String(png, 1, 3));

        // The data set name set just before Exit must be saved under the DSNM key of the settings
        // store.
        model.setStringValue(DataModelMgr.E_DT_DATA_SET_NAME, "LAST");
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        assertNull(FileLogger.getInstance().getLogFile());
        assertEquals("LAST", new KeyValueMgr("GPSAttitude", 25).getMostRecentValueForKey("DSNM"));
        fix(51.0, 4.0, 0, 5f);
        // After Exit, a new fix must not reach the rows, so the latitude stays at the last logged
        // fix.
        assertEquals("50.009", rows.getRowValue(DataScreen.E_DT_GPS_LAT));
    }

    private static File logFile(String dir, int daysAgo) throws Exception {
        // The L suffix keeps the milliseconds-per-day product in long arithmetic. In int it would
        // overflow past about 24 days, which matters for the 20-day file.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        File file = new File(dir, "ANDROID_TEST_" + stamp + ".xml");
        // createNewFile returns false if the name already exists, so a clash between files made in
        // the same second fails here.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void oldLogFilesAreDeletedOnlyWhenSwitchedOn() throws Exception {
        String dir = FileLogger.getInstance().getLogDir();
        // A 9-day-old file must go and a 5-day-old one must stay, so the age limit falls between
        // these.
        File old = logFile(dir, 9), recent = logFile(dir, 5);
        // The extension's letters earlier in the name don't hide the date.
        File oldCsv = new File(dir, old.getName().replace("ANDROID_TEST", "boat_csvrun").replace(".xml", ".csv"));
        assertTrue(oldCsv.createNewFile());
        main.pause().stop();                    // leaving the app saves the settings
        // Deletion is waited for over up to 50 checks, 5 s in all, so it can run after stop
        // returns.
        for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100);
        assertFalse(old.exists());
        assertFalse(oldCsv.exists());
        assertTrue(recent.exists());

        main.restart().resume();
        model.setBooleanValue(DataModelMgr.E_DT_DELETE_LOG_FILES, false);
        old = logFile(dir, 20);
        main.pause().stop();
        // Deletion is off here, so a fixed pause is enough to show the 20-day file is kept.
        Thread.sleep(500);
        assertTrue(old.exists());
    }

    @Test
    public void gpsStopsWhenTheAppLeavesTheScreenAndStartsWhenItReturns() {
        ActivityController<SettingsScreen> settings = openSettings(main);
        // Opening settings pauses the main activity but must not stop GPS.
        assertFalse("GPS stopped".equals(ShadowToast.getTextOfLatestToast()));
        back(settings, main);

        main.pause().stop();
        assertEquals("GPS stopped", ShadowToast.getTextOfLatestToast());
        fix(50.5, 4.0, 0, 5f);
        // A fix while stopped is ignored, so the row keeps its start value "0".
        assertEquals("0", rows.getRowValue(DataScreen.E_DT_GPS_LAT));
        main.restart().resume();
        assertEquals("GPS started", ShadowToast.getTextOfLatestToast());
        fix(50.5, 4.0, 0, 5f);
        assertEquals("50.5", rows.getRowValue(DataScreen.E_DT_GPS_LAT));
    }

    private void touch(int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer, and the pointer ids are 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags, all left at their defaults.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragPansAndPinchZoomsThePlan() {
        logTwoFixes();
        drawPlan();
        double x = plan.vblhc.x, y = plan.vblhc.y, scale = plan.pos2pixsf;
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 230, 220);
        touch(MotionEvent.ACTION_UP, 230, 220);
        // Dragging 30 pixels right and 20 down moves plan.vblhc by the same pixels divided by the
        // scale: x goes down and y goes up.
        assertEquals(x - 30 / scale, plan.vblhc.x, 1e-6);
        assertEquals(y + 20 / scale, plan.vblhc.y, 1e-6);

        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // The action carries pointer index 1, so the second finger is added at (250, 200), 100
        // pixels from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 125, 200, 275, 200);
        // The fingers move from 100 to 150 pixels apart, so the scale grows by 150 / 100 = 1.5.
        assertEquals(scale * 1.5, plan.pos2pixsf, 1e-9);
        assertEquals(View.VISIBLE, plan.getVisibility());
    }
}
