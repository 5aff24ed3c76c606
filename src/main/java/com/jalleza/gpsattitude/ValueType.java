/*
 * Describes one editable value: its label, list label, data type, allowed range and Android input
 * type. Each constructor sets the data type and builds the matching keyboard flags, and every
 * label is made to end with a colon.
 */
package com.jalleza.gpsattitude;

import android.text.InputType;

class ValueType {
    enum DataType {
        STRING,
        URI,
        INTEGER,
        DOUBLE
    }
    String label = null;
    int valueId = 0;
    DataType dataType;
    int keyboardType = 0;
    String listLabel = null;
    /**
     * Inclusive bounds. Equal bounds, such as the defaults 0 and 0, make ValueTypeCache skip the
     * range check.
     */
    int iMin = 0;
    int iMax = 0;
    double dMin = 0.0;
    double dMax = 0.0;
    boolean editable = true;
	
	/**
	 * Text value; the URI variant requests a URI keyboard. A label "Host" becomes "Host:".
	 */
	ValueType(int valueId, String label, boolean isUri) {
		this.label = label;
		if (!this.label.endsWith(":")) {
			this.label += ":";
		}
		this.valueId = valueId;
		dataType = isUri ? DataType.URI : DataType.STRING;
		keyboardType = InputType.TYPE_CLASS_TEXT;
		if (isUri) {
			keyboardType |= InputType.TYPE_TEXT_VARIATION_URI;
		} else {
			keyboardType |= InputType.TYPE_TEXT_VARIATION_NORMAL;
		}
	}
	
	ValueType(int valueId, String label, boolean signed, int iMin, int iMax) {
		this.label = label;
		if (!this.label.endsWith(":")) {
			this.label += ":";
		}
		this.valueId = valueId;
		dataType =  DataType.INTEGER;
		this.iMin = iMin;
		this.iMax = iMax;
		keyboardType = InputType.TYPE_CLASS_NUMBER;
	    if (signed) {
	    	keyboardType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
	    }
	}
	
	ValueType(int valueId, String label, boolean signed, double dMin, double dMax) {
		this.label = label;
		if (!this.label.endsWith(":")) {
			this.label += ":";
		}
		this.valueId = valueId;
		dataType = DataType.DOUBLE;
		this.dMin = dMin;
		this.dMax = dMax;
		// The decimal flag allows typing a fraction, and signed adds a minus key.
		keyboardType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
	    if (signed) {
	    	keyboardType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
	    }
	}
	
	/**
	 * Gets the same colon suffix as the main label.
	 */
	void setListLabel(String listLabel) {
		this.listLabel = listLabel;
		if (!this.listLabel.endsWith(":")) {
			this.listLabel += ":";
		}
	}
}
