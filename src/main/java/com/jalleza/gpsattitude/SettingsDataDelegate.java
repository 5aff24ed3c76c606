package com.jalleza.gpsattitude;

/**
 * The settings values that the settings list reads and changes, by setting id.
 */
interface SettingsDataDelegate {
    boolean getBooleanValue(int index);
    void setBooleanValue(int index, boolean value);
    String getStringValue(int index);
    void setValueId(int valueId);
}
