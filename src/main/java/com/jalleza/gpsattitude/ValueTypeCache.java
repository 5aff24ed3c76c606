/*
 * Holds a fixed-capacity table of value types keyed by value id and answers lookups for label,
 * list label, keyboard type, editable flag and input validity. The add methods append types in
 * order. Lookups remember the last matched slot, so repeated queries for the same id skip the
 * search.
 */
package com.jalleza.gpsattitude;

public class ValueTypeCache {
	
	private ValueType[] valueTypes = null;
	private int numValueTypes = 0;
	private int maxNumValueTypes = 0;
	/**
	 * Slot of the last matched type; it starts at 0.
	 */
	private int currentIndex = 0;
	
	ValueTypeCache(int maxNumValueTypes) {
		this.maxNumValueTypes = maxNumValueTypes;
		valueTypes = new ValueType[maxNumValueTypes];
	}
	
	/**
	 * Checks the remembered slot first and scans only on a miss; if no entry matches, the
	 * previously remembered index is returned unchanged. Slot 0 is read first, so at least one
	 * type must have been added.
	 */
	private int getValueTypeIndex(final int valueId) {
		if (valueTypes[currentIndex].valueId != valueId) {
			for (int i = 0; i < numValueTypes; i++) {
				if (valueTypes[i].valueId == valueId) {
					currentIndex = i;
					break;
				}
			}
		}
		return currentIndex;
	}
	
	/**
	 * STRING and URI values always pass. Numbers must parse, and any exception while parsing marks
	 * them invalid. The range is enforced only when the bounds differ: with iMin 1 and iMax 12,
	 * "13" fails, while with 0 and 0 any integer passes.
	 */
	boolean valueIsValid(int valueId, String value) {
		boolean valid = true;
		ValueType valueType = valueTypes[getValueTypeIndex(valueId)];
		try {
			if (valueType.dataType == ValueType.DataType.INTEGER) {
				int v = Maths.s2i(value, true);
				if (valueType.iMax - valueType.iMin > 0) {
					if (v < valueType.iMin || v > valueType.iMax) {
						valid = false;
					}
				}
			} else if (valueType.dataType == ValueType.DataType.DOUBLE) {
				double v = Maths.s2d(value, true);
				// Uses a zero test on the difference instead of an exact comparison, so bounds
				// that differ by a negligible amount are treated as equal.
				if (Maths.doubleIsNotZero(valueType.dMax - valueType.dMin)) {
					if (v < valueType.dMin || v > valueType.dMax) {
						valid = false;
					}
				}
			}
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	boolean getValueTypeEditable(final int valueId) {
		return valueTypes[getValueTypeIndex(valueId)].editable;
	}
	
	void setValueTypeEditable(final int valueId, boolean editable) {
		valueTypes[getValueTypeIndex(valueId)].editable = editable;
	}
	
	String getValueTypeLabel(final int valueId) {
		return valueTypes[getValueTypeIndex(valueId)].label;
	}
	
	int getValueTypeKeyboardType(final int valueId) {
		return valueTypes[getValueTypeIndex(valueId)].keyboardType;
	}
	
	String getListLabel(final int valueId) {
		return valueTypes[getValueTypeIndex(valueId)].listLabel;
	}
	
	void addStringValueType(int valueId, String label, String listLabel, boolean isUri) {
		// Capacity is fixed at construction, and adding past it throws instead of growing the
		// array.
		if (numValueTypes >= maxNumValueTypes) {
			throw new IndexOutOfBoundsException("valueType array not large enough.");
		}
		valueTypes[numValueTypes] = new ValueType(valueId, label, isUri);
		valueTypes[numValueTypes].setListLabel(listLabel);
		numValueTypes++;
	}

	void addIntegerValueType(int valueId, String label, String listLabel, boolean signed, int iMin, int iMax) {
		if (numValueTypes >= maxNumValueTypes) {
			throw new IndexOutOfBoundsException("valueType array not large enough.");
		}
		valueTypes[numValueTypes] = new ValueType(valueId, label, signed, iMin, iMax);
		valueTypes[numValueTypes].setListLabel(listLabel);
		numValueTypes++;
	}
	
	void addDoubleValueType(int valueId, String label, String listLabel, boolean signed, double dMin, double dMax) {
		if (numValueTypes >= maxNumValueTypes) {
			throw new IndexOutOfBoundsException("valueType array not large enough.");
		}
		valueTypes[numValueTypes] = new ValueType(valueId, label, signed, dMin, dMax);
		valueTypes[numValueTypes].setListLabel(listLabel);
		numValueTypes++;
	}
}
