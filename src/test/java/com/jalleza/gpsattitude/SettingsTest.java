/*
 * Checks the settings screen. One test covers its group titles, the row count in each group,
 * stored default values and the Up action's parent activity. The other covers how switches that
 * act as a radio group turn each other off and enable or disable dependent rows. Settings are
 * opened from the main screen before each test, and the checks read both the on-screen switches
 * and the data model.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends AppDriver {

    private SettingsScreen settings;

    @Before
    public void openSettings() {
        settings = openSettings(main).get();
    }

    @Test
    public void showsEveryGroupWithStoredValuesAndUpLeadsToTheMainScreen() {
        ExpandableListAdapter adapter = findView(settings.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        String[] groups = {"Names", "Input", "Offset position", "HPR correction", "Display", "Logging", "Units", "Format", "Output", "Lock"};
        // The counts match groups by index. For example, "Input" has 8 rows and "Lock" has 1.
        int[] rows = {2, 8, 4, 4, 1, 8, 3, 4, 3, 1};
        assertEquals(groups.length, adapter.getGroupCount());
        for (int g = 0; g < groups.length; g++) {
            assertEquals(groups[g], adapter.getGroup(g));
            assertEquals(rows[g], adapter.getChildrenCount(g));
        }
        assertTrue(switchOf(settings, "Read sensors").isChecked());
        assertFalse(switchOf(settings, "Simulator").isChecked());
        assertTrue(switchOf(settings, "XML").isChecked());
        // The TCP port row shows the stored 8093, and the fix interval row shows 5.
        assertTrue(hasText(row(settings, "TCP port:"), "8093"));
        assertTrue(hasText(row(settings, "Fix interval:"), "5"));

        // Up navigates to the parent that the manifest names; Robolectric's host has no task
        // manager to carry it out, so the parent is checked here.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(DataScreen.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }

    @Test
    public void radioSwitchesOthersOffFirstAndEnablesItsRows() {
        assertFalse(row(settings, "Simulator heading:").isEnabled());
        // A disabled row must open no value screen when clicked.
        row(settings, "Simulator heading:").performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Turning on the simulator must store false for Read sensors and true for the simulator,
        // uncheck the other switch, and swap which dependent rows are enabled.
        switchOf(settings, "Simulator").performClick();
        assertFalse(model.getBooleanValue(DataModelMgr.E_DT_READ_SENSORS));
        assertTrue(model.getBooleanValue(DataModelMgr.E_DT_SIM));
        assertFalse(switchOf(settings, "Read sensors").isChecked());
        assertTrue(switchOf(settings, "Simulator").isChecked());
        assertTrue(row(settings, "Simulator heading:").isEnabled());
        assertFalse(row(settings, "Heading value:").isEnabled());

        // The scale takes the new unit only if metric was switched off before US was stored.
        switchOf(settings, "US").performClick();
        assertFalse(switchOf(settings, "Metric").isChecked());
        // The scale label is drawn right away, with no return to the main screen, so it shows the
        // unit as soon as the switch is stored.
        assertTrue(textsDrawn(300, 300, canvas -> Scale.drawScale(canvas, new Paint(), 1.0, Color.GREEN)).get(0).endsWith(" feet"));

        // Switching off stores false and leaves the others off.
        switchOf(settings, "US").performClick();
        assertFalse(model.getBooleanValue(DataModelMgr.E_DT_US_UNITS));
        assertFalse(model.getBooleanValue(DataModelMgr.E_DT_METRIC_UNITS));
    }
}
