package com.jalleza.gpsattitude;

/**
 * One row of a settings group. A row is enabled until a switch links it as an enable sibling.
 */
class SettingsChild {

    String name = null;
    int childId = 0;
    boolean enabled = true;

    SettingsChild(String name, int childId) {

        this.name = name;
        this.childId = childId;
    }
}
