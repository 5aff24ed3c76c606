/*
 * Drives the value editor opened from a Settings row. It covers typed values being checked,
 * earlier values listed and deleted in edit mode, a replay file picked from logged files, and
 * settings kept across an app restart. Each test first opens Settings from the main activity,
 * opens an editor by its row label, and returns with back. After that it checks the model and the
 * Settings rows. The ok helper types into the screen's EditText and presses its Button, the same
 * path a user takes to confirm.
 */
package com.jalleza.gpsattitude;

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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class ValueScreenTest extends AppDriver {

    /**
     * Kept so tests can pause, stop and restart Settings and pass it to openValue and back.
     */
    private ActivityController<SettingsScreen> settingsController;
    private SettingsScreen settings;

    @Before
    public void openSettings() {
        settingsController = openSettings(main);
        settings = settingsController.get();
    }

    private static EditText field(ValueScreen screen) {
        return findView(screen.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Whether the screen then finishes shows if the value was accepted.
     */
    private static void ok(ValueScreen screen, String value) {
        field(screen).setText(value);
        findView(screen.getWindow().getDecorView(), Button.class).performClick();
    }

    @Test
    public void okSavesAValidValueAndSettingsShowIt() {
        // The label, with its colon, picks which setting the editor edits.
        ActivityController<ValueScreen> vs = openValue(settingsController, "Name:");
        ValueScreen screen = vs.get();
        assertTrue(hasText(screen.getWindow().getDecorView(), "Enter the name:"));
        assertEquals("ANDROID", field(screen).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, field(screen).getInputType());
        // Hidden behind another app and shown again, it still edits the name.
        vs.pause().stop();
        vs.restart().resume();
        assertTrue(hasText(screen.getWindow().getDecorView(), "Enter the name:"));
        // Surrounding spaces are trimmed, so " BOAT " is saved as "BOAT".
        ok(screen, " BOAT ");
        assertTrue(screen.isFinishing());
        back(vs, settingsController);
        assertEquals("BOAT", model.getName());
        assertTrue(hasText(row(settings, "Name:"), "BOAT"));
    }

    @Test
    public void invalidOrEmptyValuesAreNotSaved() {
        ActivityController<ValueScreen> vs = openValue(settingsController, "Fix interval:");
        ValueScreen screen = vs.get();
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(screen).getInputType());
        // 0 and 100001 are rejected while 100000 is accepted below, and "abc" is not a number;
        // each one toasts and keeps the screen open.
        for (String bad : new String[] {"0", "100001", "abc"}) {
            ShadowToast.reset();
            ok(screen, bad);
            assertEquals("The value is not valid", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        ShadowToast.reset();
        // Empty input neither warns nor saves: no toast, the screen stays, and the interval keeps
        // its default of 5.
        ok(screen, "");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("5", model.getLogByFixInterval());
        ok(screen, "100000");
        assertTrue(screen.isFinishing());
        assertEquals("100000", model.getLogByFixInterval());

        // Signed decimal settings take a minus sign and a point.
        back(vs, settingsController);
        // Offset position is switched on before the Offset X editor is opened.
        switchOf(settings, "Offset position").performClick();
        vs = openValue(settingsController, "Offset X:");
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                field(vs.get()).getInputType());
        // -100000.5 is rejected but -2.5 is accepted, so signed decimals also have a size limit.
        ok(vs.get(), "-100000.5");
        assertFalse(vs.get().isFinishing());
        ok(vs.get(), "-2.5");
        assertTrue(vs.get().isFinishing());

        // Up closes the screen without saving.
        back(vs, settingsController);
        vs = openValue(settingsController, "Offset Y:");
        field(vs.get()).setText("7");
        // android.R.id.home is the Up item.
        shadowOf(vs.get()).clickMenuItem(android.R.id.home);
        assertTrue(vs.get().isFinishing());
        // The 7 typed before Up is discarded, and Offset Y keeps 0.
        assertEquals("0", model.getOffsetY());
    }

    @Test
    public void listShowsEarlierValuesNewestFirstAndEditDeletes() throws Exception {
        enter(settingsController, "Name:", "FIRST");
        settingsController.pause().stop();      // leaving Settings stores the values
        // Waits over a second, so the two stored names are not written within the same second.
        Thread.sleep(1100);
        settingsController.restart().resume();
        enter(settingsController, "Name:", "SECOND");
        settingsController.pause().stop();
        settingsController.restart().resume();

        ActivityController<ValueScreen> vs = openValue(settingsController, "Name:");
        ValueScreen screen = vs.get();
        List<ViewGroup> rows = rows(screen);
        // Three rows: the two entered names plus the default ANDROID.
        assertEquals(3, rows.size());
        String[] expected = {"SECOND", "FIRST", "ANDROID"};
        for (int i = 0; i < 3; i++) assertTrue(hasText(rows.get(i), expected[i]));

        // Tapping a row copies its value into the field.
        row(screen, "FIRST").performClick();
        assertEquals("FIRST", field(screen).getText().toString());

        // Delete buttons stay hidden until the edit item is clicked, which also changes that
        // item's title to Exit.
        assertEquals(View.GONE, findView(row(screen, "FIRST"), ImageButton.class).getVisibility());
        shadowOf(screen).clickMenuItem(android.R.id.edit);
        assertEquals("Exit", shadowOf(screen).getOptionsMenu().getItem(0).getTitle().toString());
        ImageButton delete = findView(row(screen, "FIRST"), ImageButton.class);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(2, rows(screen).size());
        assertNull(row(screen, "FIRST"));
        // Deleting a row also removes the value from the KeyValue store, not just from the list.
        assertFalse(new KeyValueMgr("GPSAttitude", 25).valueExists("NAME", "FIRST"));

        // Back closes the screen and forgets which value it edited.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
        // A value id of 0 means no value is being edited.
        assertEquals(0, model.getValueId());
    }

    @Test
    public void aSettingWithEveryValueDeletedShowsAnEmptyList() {
        ActivityController<ValueScreen> vs = openValue(settingsController, "Data set name:");
        shadowOf(vs.get()).clickMenuItem(android.R.id.edit);
        while (!rows(vs.get()).isEmpty()) findView(rows(vs.get()).get(0), ImageButton.class).performClick();
        back(vs, settingsController);
        // Another setting is opened and closed in between, so the empty list is checked after the
        // screen has edited a different key.
        back(openValue(settingsController, "Name:"), settingsController);
        vs = openValue(settingsController, "Data set name:");
        // With every value deleted, no default comes back into the list.
        assertTrue(rows(vs.get()).isEmpty());
    }

    @Test
    public void replayFileIsPickedFromTheLoggedFiles() throws Exception {
        String logDir = FileLogger.getInstance().getLogDir();
        // Three logged files are made, but only the .xml and .json ones are offered, as the checks
        // below show.
        for (String name : new String[] {"a_t_1.xml", "b_t_2.json", "c_t_3.csv"}) {
            assertTrue(new File(logDir, name).createNewFile());
        }
        // Replay data is switched on before its file is picked.
        switchOf(settings, "Replay data").performClick();
        ActivityController<ValueScreen> vs = openValue(settingsController, "Replay file:");
        ValueScreen screen = vs.get();
        // The field is disabled, so the file can only come from the list.
        assertFalse(field(screen).isEnabled());
        assertEquals(2, rows(screen).size());
        assertNull(row(screen, "c_t_3.csv"));
        row(screen, "b_t_2.json").performClick();
        // OK with nothing typed saves the row that was picked.
        findView(screen.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("b_t_2.json", model.getStringValue(DataModelMgr.E_DT_REPLAY_DATA_FILE));
    }

    @Test
    public void settingsAreKeptAfterTheAppRestarts() throws Exception {
        switchOf(settings, "Simulator").performClick();
        switchOf(settings, "CSV").performClick();
        enter(settingsController, "Data set name:", "HARBOUR");
        back(settingsController, main);
        // The app is left through its exit menu item and the activity destroyed, so the relaunch
        // has to read every setting back.
        shadowOf(main.get()).clickMenuItem(R.id.exit);
        main.pause().stop().destroy();

        launchApp();
        assertTrue(model.getBooleanValue(DataModelMgr.E_DT_SIM));
        assertFalse(model.getBooleanValue(DataModelMgr.E_DT_READ_SENSORS));
        assertTrue(model.getLogAsCSV());
        assertFalse(model.getLogAsXML());
        assertEquals("HARBOUR", model.getStringValue(DataModelMgr.E_DT_DATA_SET_NAME));
    }
}
