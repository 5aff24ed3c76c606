package com.jalleza.gpsattitude;

import static com.jalleza.gpsattitude.AppDriver.hasText;
import static com.jalleza.gpsattitude.AppDriver.openValue;
import static com.jalleza.gpsattitude.AppDriver.row;
import static com.jalleza.gpsattitude.AppDriver.rows;
import static com.jalleza.gpsattitude.StartTest.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValueScreenTest {

    private ActivityController<DataScreen> main;
    private ActivityController<SettingsScreen> settingsController;
    private SettingsScreen settings;

    @Before
    public void openSettings() throws Exception {
        main = AppDriver.launch();
        settingsController = AppDriver.openSettings(main);
        settings = settingsController.get();
    }

    private static EditText field(ValueScreen screen) {
        return findView(screen.getWindow().getDecorView(), EditText.class);
    }

    private static void ok(ValueScreen screen, String value) {
        field(screen).setText(value);
        findView(screen.getWindow().getDecorView(), Button.class).performClick();
    }

    /** Types a value for the settings row, saves it, and comes back to Settings. */
    private void enter(String label, String value) {
        ActivityController<ValueScreen> vs = openValue(settingsController, label);
        ok(vs.get(), value);
        assertTrue(vs.get().isFinishing());
        AppDriver.back(vs, settingsController);
    }

    @Test
    public void okSavesAValidValueAndSettingsShowIt() {
        ActivityController<ValueScreen> vs = openValue(settingsController, "Name:");
        ValueScreen screen = vs.get();
        assertTrue(hasText(screen.getWindow().getDecorView(), "Enter the name:"));
        assertEquals("ANDROID", field(screen).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, field(screen).getInputType());
        ok(screen, " BOAT ");
        assertTrue(screen.isFinishing());
        AppDriver.back(vs, settingsController);
        assertEquals("BOAT", DataModelMgr.getInstance().getName());
        assertTrue(hasText(row(settings, "Name:"), "BOAT"));
    }

    @Test
    public void invalidOrEmptyValuesAreNotSaved() {
        ActivityController<ValueScreen> vs = openValue(settingsController, "Fix interval:");
        ValueScreen screen = vs.get();
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(screen).getInputType());
        for (String bad : new String[] {"0", "100001", "abc"}) {
            ShadowToast.reset();
            ok(screen, bad);
            assertEquals("The value is not valid", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        ShadowToast.reset();
        ok(screen, "");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("5", DataModelMgr.getInstance().getLogByFixInterval());
        ok(screen, "100000");
        assertTrue(screen.isFinishing());
        assertEquals("100000", DataModelMgr.getInstance().getLogByFixInterval());

        // Signed decimal settings take a minus sign and a point.
        AppDriver.back(vs, settingsController);
        AppDriver.switchOf(settings, "Offset position").performClick();
        vs = openValue(settingsController, "Offset X:");
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                field(vs.get()).getInputType());
        ok(vs.get(), "-100000.5");
        assertFalse(vs.get().isFinishing());
        ok(vs.get(), "-2.5");
        assertTrue(vs.get().isFinishing());

        // Up closes the screen without saving.
        AppDriver.back(vs, settingsController);
        vs = openValue(settingsController, "Offset Y:");
        field(vs.get()).setText("7");
        shadowOf(vs.get()).clickMenuItem(android.R.id.home);
        assertTrue(vs.get().isFinishing());
        assertEquals("0", DataModelMgr.getInstance().getOffsetY());
    }

    @Test
    public void listShowsEarlierValuesNewestFirstAndEditDeletes() throws Exception {
        enter("Name:", "FIRST");
        settingsController.pause().stop();      // leaving Settings stores the values
        Thread.sleep(1100);
        settingsController.restart().resume();
        enter("Name:", "SECOND");
        settingsController.pause().stop();
        settingsController.restart().resume();

        ActivityController<ValueScreen> vs = openValue(settingsController, "Name:");
        ValueScreen screen = vs.get();
        List<ViewGroup> rows = rows(screen);
        assertEquals(3, rows.size());
        String[] expected = {"SECOND", "FIRST", "ANDROID"};
        for (int i = 0; i < 3; i++) assertTrue(hasText(rows.get(i), expected[i]));

        row(screen, "FIRST").performClick();
        assertEquals("FIRST", field(screen).getText().toString());

        assertEquals(View.GONE, findView(row(screen, "FIRST"), ImageButton.class).getVisibility());
        shadowOf(screen).clickMenuItem(android.R.id.edit);
        assertEquals("Exit", shadowOf(screen).getOptionsMenu().getItem(0).getTitle().toString());
        ImageButton delete = findView(row(screen, "FIRST"), ImageButton.class);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(2, rows(screen).size());
        assertNull(row(screen, "FIRST"));
        assertFalse(new KeyValueMgr("GPSAttitude", 25).valueExists("NAME", "FIRST"));

        // Back closes the screen and forgets which value it edited.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
        assertEquals(0, DataModelMgr.getInstance().getValueId());
    }

    @Test
    public void replayFileIsPickedFromTheLoggedFiles() throws Exception {
        String logDir = FileLogger.getInstance().getLogDir();
        for (String name : new String[] {"a_t_1.xml", "b_t_2.json", "c_t_3.csv"}) {
            assertTrue(new File(logDir, name).createNewFile());
        }
        AppDriver.switchOf(settings, "Replay data").performClick();
        ActivityController<ValueScreen> vs = openValue(settingsController, "Replay file:");
        ValueScreen screen = vs.get();
        assertFalse(field(screen).isEnabled());
        assertEquals(2, rows(screen).size());
        assertNull(row(screen, "c_t_3.csv"));
        row(screen, "b_t_2.json").performClick();
        findView(screen.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("b_t_2.json", DataModelMgr.getInstance().getStringValue(DataModelMgr.E_DT_REPLAY_DATA_FILE));
    }

    @Test
    public void settingsAreKeptAfterTheAppRestarts() throws Exception {
        AppDriver.switchOf(settings, "Simulator").performClick();
        AppDriver.switchOf(settings, "CSV").performClick();
        enter("Data set name:", "HARBOUR");
        AppDriver.back(settingsController, main);
        shadowOf(main.get()).clickMenuItem(R.id.exit);
        main.pause().stop().destroy();

        AppDriver.launch();
        DataModelMgr model = DataModelMgr.getInstance();
        assertTrue(model.getBooleanValue(DataModelMgr.E_DT_SIM));
        assertFalse(model.getBooleanValue(DataModelMgr.E_DT_READ_SENSORS));
        assertTrue(model.getLogAsCSV());
        assertFalse(model.getLogAsXML());
        assertEquals("HARBOUR", model.getStringValue(DataModelMgr.E_DT_DATA_SET_NAME));
    }
}
