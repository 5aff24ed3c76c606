package com.jalleza.gpsattitude;

import android.view.View;

// Class DataType is a class that holds enough information about
// a dataType that it is easy to treat it as a single entity.
class DataType
{
	enum eViewType
	{
		LABEL,
		EDIT_TEXT,
		BUTTON
	}
	
	String label = null;
	String label2 = null;
	int dataId = 0;
	String nullValue = null;
	eViewType viewType = eViewType.LABEL;
	boolean divider = false;
	View view = null;
	
	/**
	 * LABEL and EDIT_TEXT labels get a trailing colon if missing, so "Name" becomes "Name:".
	 * BUTTON labels and null labels are kept as given.
	 */
	DataType(int _dataId, String _label, String _label2, String _nullValue, eViewType _viewType, boolean _divider)
	{
		label = _label;
		if ((_viewType == eViewType.LABEL || _viewType == eViewType.EDIT_TEXT) && label != null && !label.endsWith(":"))
			label += ":";
		label2 = _label2;
		dataId = _dataId;
		nullValue = _nullValue;
		viewType = _viewType;
		divider = _divider;
	}
}
