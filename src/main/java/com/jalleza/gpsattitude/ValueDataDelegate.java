/*
 * Reads, sets and deletes string values held under numeric value ids, gives indexed access to
 * multi-value entries, and keeps a current id and a type cache.
 */
package com.jalleza.gpsattitude;

interface ValueDataDelegate {
    void setValueId(int valueId);

    ValueTypeCache getValueTypeCache();

    boolean deleteValueAtIndex(int valueId, int valueIndex);
    boolean valueAtIndexCanBeDeleted(int valueId);

    int getValueId();
    int getNumberOfValues(int valueId);

    String getValueAtIndex(int valueId, int valueIndex);
    String getStringValue(int valueId);

    void setStringValue(int valueId, String value);
}
