package com.jalleza.gpsattitude;

class SettingsTextChild extends SettingsChild {

    boolean editable = true;
    /**
     * Activity class handed in by the caller; SettingsScreen passes ValueScreen for every text
     * row.
     */
    Class<?> editorActivity = null;

    /**
     * For example "Port" becomes "Port:", while "Port:" is kept as it is.
     */
    SettingsTextChild(String name, int childId, boolean editable, Class<?> editorActivity) {

        super(name, childId);

        // If the name doesn't already end in a :, add one.
        if (!this.name.endsWith(":")) this.name += ":";

        this.editable = editable;
        this.editorActivity = editorActivity;
    }
}
