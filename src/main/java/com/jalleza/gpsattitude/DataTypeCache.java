package com.jalleza.gpsattitude;

import android.view.View;

// Class DataTypeCache is a cache that associates a DataType with a View.
public class DataTypeCache
{
	/**
	 * Fixed-size array filled from index 0; only the first numDataTypes entries are valid.
	 * currentIndex remembers the last hit, so repeated lookups of one id skip the scan.
	 */
	private DataType[] dataTypes = null;
	private int numDataTypes = 0;
	private int maxNumDataTypes = 0;
	private int currentIndex = 0;
	
	DataTypeCache(int _maxNumDataTypes)
	{
		maxNumDataTypes = _maxNumDataTypes;
		dataTypes = new DataType[maxNumDataTypes];
	}
	
	// Private methods:
	private synchronized int getDataTypeIndex(int dataId)
	{
		// Don't search if the requested data id equals the current data id:
		if (dataTypes[currentIndex].dataId != dataId)
		{
			// Try to find a data type:
			for (int i = 0; i < numDataTypes; i++)
			{
				if (dataTypes[i].dataId == dataId)
				{
					// Remember the index:
					currentIndex = i;
					break;
				}
			}
		}
		
		// An id that is not found leaves currentIndex unchanged, so the previously matched entry
		// is returned. With duplicate ids, the first one scanned wins unless currentIndex already
		// holds one. At least one entry must exist: with none, dataTypes[0] is null and the first
		// lookup throws NullPointerException.
		return currentIndex;
	}
	
	// Public methods:
	synchronized String getDataTypeLabel(int dataId)
	{
		return dataTypes[getDataTypeIndex(dataId)].label;
	}
	
	synchronized String getDataTypeLabel2(int dataId)
	{
		return dataTypes[getDataTypeIndex(dataId)].label2;
	}
	
	synchronized void setDataTypeLabel2(int dataId, String label2)
	{
		dataTypes[getDataTypeIndex(dataId)].label2 = label2;
	}
	
	synchronized String getDataTypeLabelByIndex(int index)
	{
		// Index accessors check bounds and return a default (null, LABEL or false) instead of
		// throwing.
		return (index >= 0 && index < numDataTypes) ? dataTypes[index].label : null;
	}
	
	synchronized String getDataTypeLabel2ByIndex(int index)
	{
		return (index >= 0 && index < numDataTypes) ? dataTypes[index].label2 : null;
	}
	
	synchronized String getDataTypeNullValue(int dataId)
	{
		return dataTypes[getDataTypeIndex(dataId)].nullValue;
	}
	
	synchronized DataType.eViewType getViewTypeByIndex(int index)
	{
		return (index >= 0 && index < numDataTypes) ? dataTypes[index].viewType : DataType.eViewType.LABEL;
	}
	
	synchronized boolean getDividerByIndex(int index)
	{
		return (index >= 0 && index < numDataTypes) ? dataTypes[index].divider : false;
	}
	
	synchronized int getId(View view)
	{
		// A null or unregistered view gives 0. DataScreen ids start at 1, so 0 never names one of
		// its rows. The cache must not be empty, as with the id lookup.
		int dataId = 0;
		
		if (view != null)
		{
			// Don't search if view equals current view:
			if (dataTypes[currentIndex].view != view)
			{
				for (int i = 0; i < numDataTypes; i++)
				{
					if (dataTypes[i].view == view)
					{
						dataId = dataTypes[i].dataId;
						currentIndex = i;
						break;
					}
				}
			}
			else
				dataId = dataTypes[currentIndex].dataId;
		}
		
		return dataId;
	}
	
	synchronized View getView(int dataId)
	{
		return dataTypes[getDataTypeIndex(dataId)].view;
	}
	
	synchronized void setViewByIndex(int index, View view)
	{
		if (index >= 0 && index < numDataTypes)
			dataTypes[index].view = view;
	}
	
	// Get the number of data types in the cache:
	int getNumDataTypes()
	{
		return numDataTypes;
	}

	// Add a data type to the cache:
	synchronized void addDataType(int dataId, String label, String nullValue, boolean divider)
	{
		// Once maxNumDataTypes entries exist, further adds throw. Ids are not checked for
		// uniqueness.
		if (numDataTypes < maxNumDataTypes)
		{
			dataTypes[numDataTypes] = new DataType(dataId, label, null, nullValue, DataType.eViewType.LABEL, divider);
			numDataTypes++;
		}
		else
			throw new IndexOutOfBoundsException("dataType array not large enough.");
	}

	// Add a data type to the cache:
	synchronized void addDataType(int dataId, String label, String nullValue, DataType.eViewType viewType, boolean divider)
	{
		if (numDataTypes < maxNumDataTypes)
		{
			dataTypes[numDataTypes] = new DataType(dataId, label, null, nullValue, viewType, divider);
			numDataTypes++;
		}
		else
			throw new IndexOutOfBoundsException("dataType array not large enough.");
	}

	// Add a data type to the cache:
	synchronized void addDataType(int dataId, String label, String label2, String nullValue, DataType.eViewType viewType, boolean divider)
	{
		if (numDataTypes < maxNumDataTypes)
		{
			dataTypes[numDataTypes] = new DataType(dataId, label, label2, nullValue, viewType, divider);
			numDataTypes++;
		}
		else
			throw new IndexOutOfBoundsException("dataType array not large enough.");
	}
}
