package com.jalleza.gpsattitude;

/**
 * Contract for listing, reading and deleting string values under a value id.
 */
interface ValueDataDelegate {
    void setValueId(int valueId);

    ValueTypeCache getValueTypeCache();

    boolean deleteValueAtIndex(int index, int valueId);
    boolean valueAtIndexCanBeDeleted(int index);

    int getValueId();
    int getNumberOfValues(int sortType);

    String getValueAtIndex(int index, int sortType);
    String getStringValue(int numberOfGroups);

    void setStringValue(int numberOfGroups, String whereClauseValues);
}
