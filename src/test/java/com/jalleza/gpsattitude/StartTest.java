package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensDataScreenAndStoresDefaults() throws Exception {
        ActivityController<DataScreen> controller = AppDriver.launch();
        DataScreen screen = controller.get();
        DataView dataView = findView(screen.getWindow().getDecorView(), DataView.class);
        String[] labels = {"Name", "GPS status", "Last fix", "Latitude", "Longitude", "Altitude",
                "Accuracy", "Speed", "Heading", "Pitch", "Roll", "Fixes logged"};
        for (int id = 1; id <= 12; id++) {
            View row = (View) dataView.getRowView(id).getParent();
            assertEquals(labels[id - 1] + ":", ((android.widget.TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString());
        }
        assertEquals("ANDROID", dataView.getRowValue(DataScreen.E_DT_NAME));
        assertEquals("0", dataView.getRowValue(DataScreen.E_DT_NUM_FIXES));
        assertNotNull(findView(screen.getWindow().getDecorView(), PlanView.class));
        assertEquals("Start logging", findView(screen.getWindow().getDecorView(), Button.class).getText().toString());

        // The first start wrote every default to the KeyValue table; a new start reads them back.
        KeyValueMgr kvm = new KeyValueMgr("GPSAttitude", 25);
        assertEquals("192.168.1.1", kvm.getMostRecentValueForKey("TCPH"));
        assertEquals("YES", kvm.getMostRecentValueForKey("RESE"));
        assertEquals("8093", kvm.getMostRecentValueForKey("TCPP"));
        kvm.setValueForKey("NAME", "BOAT", 5, false);
        controller.pause().stop().destroy();
        ActivityController<DataScreen> again = AppDriver.launch();
        assertEquals("BOAT", findView(again.get().getWindow().getDecorView(), DataView.class).getRowValue(DataScreen.E_DT_NAME));
        assertTrue(DataModelMgr.getInstance().getBooleanValue(3));
    }

    static <T extends View> T findView(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
