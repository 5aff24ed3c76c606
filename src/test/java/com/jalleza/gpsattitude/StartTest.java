/*
 * Checks that the launcher opens the data screen with twelve labelled rows, the default name, zero
 * fixes logged, a plan view and a Start logging button. It then checks that the first start stored
 * defaults in the KeyValue table, and that a name written straight to that table shows after the
 * activity is destroyed and launched again.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppDriver {

    @Test
    public void launcherOpensDataScreenAndStoresDefaults() throws Exception {
        // Labels in row id order: id 1 is checked against labels[0], and each one gains a trailing
        // colon in the assertion below.
        String[] labels = {"Name", "GPS status", "Last fix", "Latitude", "Longitude", "Altitude",
                "Accuracy", "Speed", "Heading", "Pitch", "Roll", "Fixes logged"};
        for (int id = 1; id <= 12; id++) {
            // The parent of a row's value view is the whole row, and its first child is the label.
            ViewGroup rowView = (ViewGroup) rows.getRowView(id).getParent();
            assertEquals(labels[id - 1] + ":", ((TextView) rowView.getChildAt(0)).getText().toString());
        }
        assertEquals("ANDROID", row(DataScreen.E_DT_NAME));
        assertEquals("0", row(DataScreen.E_DT_NUM_FIXES));
        assertNotNull(find(PlanView.class));
        assertEquals("Start logging", find(Button.class).getText().toString());

        // The first start wrote every default to the KeyValue table; a new start reads them back.
        KeyValueMgr kvm = new KeyValueMgr("GPSAttitude", 25);
        assertEquals("192.168.1.1", kvm.getMostRecentValueForKey("TCPH"));
        assertEquals("YES", kvm.getMostRecentValueForKey("RESE"));
        assertEquals("8093", kvm.getMostRecentValueForKey("TCPP"));
        // NAME is written to the store directly, not through any screen, so the relaunch below can
        // only show BOAT by reading it back.
        kvm.setValueForKey("NAME", "BOAT", 5, false);
        // The first activity is torn down before the relaunch, so the name row is filled by a
        // fresh start.
        main.pause().stop().destroy();
        launchApp();
        assertEquals("BOAT", row(DataScreen.E_DT_NAME));
        // Reading sensors stays on by default after the restart.
        assertTrue(model.getBooleanValue(DataModelMgr.E_DT_READ_SENSORS));
    }
}
