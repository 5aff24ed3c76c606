/*
 * Stores several timestamped string values per key in a private SQLite table and serves them
 * newest first. Timestamps are written in GMT as yyyyMMddHHmmss, so ordering the strings in the
 * queries matches time order. The values of one key are cached in lqKey and lqValues for indexed
 * access; setValueForKey and a successful delete reset that cache. Database errors, including a
 * table that failed to open, are caught inside each method and show up as false, null or an
 * unchanged count.
 */
package com.jalleza.gpsattitude;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class KeyValueMgr {

	private SQLiteDatabase db = null;
	private SimpleDateFormat dateTimeFormat = null;
	
	private int qMaxNrOfValuesPerKey = 0;
	private String lqKey = null;
	private StringBuffer[] lqValues = null;
	private int lqNumValues = 0;
	
	KeyValueMgr(String dbName, int qMaxNrOfValuesPerKey) {
		AndroidUtils au = AndroidUtils.getInstance();
		Context activity = au.getActivity();
		this.qMaxNrOfValuesPerKey = qMaxNrOfValuesPerKey;
		// The cache holds at most qMaxNrOfValuesPerKey values, which is also the number of rows
		// kept per key.
		lqValues = new StringBuffer[qMaxNrOfValuesPerKey];
		try {
			db = activity.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			String createSQL = "CREATE TABLE IF NOT EXISTS KeyValue(key VARCHAR(4) NOT NULL, value VARCHAR(4096) NOT NULL, modYYYYMMDDHHMMSS VARCHAR(14) NOT NULL);";
			db.execSQL(createSQL);
		} catch (Exception e) {
			db = null;
		}
		dateTimeFormat = new SimpleDateFormat();
		dateTimeFormat.applyPattern("yyyyMMddHHmmss");
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
	}
	
	private String getCurrentDateTimeStr(int offsetSeconds) {
		Date date= new Date();
		// offsetSeconds is multiplied in int arithmetic, so it must stay within about 2,147,483
		// seconds either way to avoid overflow before it is added to the millisecond time.
		date.setTime(date.getTime() + (offsetSeconds * 1000));
		return dateTimeFormat.format(date);		
	}
	
	private boolean queryValuesForKey(String key) {
		boolean ret = false;
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC;", new String[] { key });
			boolean checkDeleteExtraValues = false;
			if (cursor.getCount() > 0) {
				// lqKey is set even when no rows exist, so a key with no values is cached as an
				// empty list and the method returns false.
				lqKey = key;
				lqNumValues = 0;
				if (cursor.getCount() > qMaxNrOfValuesPerKey) {
					checkDeleteExtraValues = true;
				}
				cursor.moveToFirst();
				do {
					lqValues[lqNumValues] = new StringBuffer();
					lqValues[lqNumValues++].append(cursor.getString(cursor.getColumnIndex("value")));
				} while (cursor.moveToNext() && (lqNumValues < qMaxNrOfValuesPerKey));
				ret = true;				
			} else {
				lqKey = key;
				lqNumValues = 0;
			}
			cursor.close();
			if (checkDeleteExtraValues) {
				// Drop the oldest values beyond the per-key limit
				db.execSQL("DELETE FROM KeyValue WHERE key=? AND value IN (SELECT value FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC LIMIT " + String.format("%d", qMaxNrOfValuesPerKey) + ",-1);", new Object[] { key, key });
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	boolean valueExists(String key, String value) {
		boolean ret = false;
		try {
			// COUNT(*) always returns one row. The result is true only for a count of exactly 1,
			// so a value stored twice reads as absent.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM KeyValue WHERE key=? AND value=?;", new String[] { key, value });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String s = cursor.getString(0);
				ret = ((s != null) && (s.compareTo("1") == 0));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return ret;
	}

	int getNumberOfValues(String key) {
		// The table is queried again only when nothing is cached or a different non-null key is
		// asked for; a null key reuses the cached key.
		if ((lqKey == null) || ((key != null) && (key.compareTo(lqKey) != 0))) {
			queryValuesForKey(key);
		}
		return lqNumValues;
	}
	
	boolean delValueForKeyAtIndex(String key, int index) {
		boolean ret = ((lqKey != null) && ((key == null) || (key.compareTo(lqKey) == 0)));
		if (!ret) {
			if (queryValuesForKey(key)) {
				ret = true;
			}
		}
		if (ret) {
			ret =false;
			// The index refers to the cached newest-first list. Every row with that value for the
			// cached key, which a null key stands for, is deleted.
			if (index < lqNumValues) {
				try {
					db.execSQL("DELETE FROM KeyValue WHERE key=? AND value=?;", new Object[] { lqKey, lqValues[index].toString() });
					ret = true;
					// Clearing the cache forces a fresh query on the next indexed access, since
					// removing the value shifted the indexes.
					lqKey = null;
					lqNumValues = 0;
				} catch (Exception e) {
				}
			}
		}
		return ret;		
	}
	
	String getValueForKeyAtIndex(String key, int index) {
		boolean ret = ((lqKey != null) && ((key == null) || (key.compareTo(lqKey) == 0)));
		if (!ret) {
			if (queryValuesForKey(key)) {
				ret = true;
			}
		}
		if (ret) {
			// index must not be negative; only the upper bound is checked.
			if (index < lqNumValues) {
				return lqValues[index].toString();
			}
		}
		return null;
	}
	
	String getMostRecentValueForKey(String key) {
		String ret = null;
		try {
			// Reads straight from the table and leaves the cache untouched.
			Cursor cursor = db.rawQuery("SELECT * FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC LIMIT 1;", new String[] { key });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ret = cursor.getString(cursor.getColumnIndex("value"));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return ret;
	}
	
	boolean setValueForKey(String key, String value, int offsetSeconds, boolean bUpdate) {
		boolean ret = false;
		try {
			// An update moves existing rows with this key and value to the new time, making them
			// newest. Otherwise a new row is inserted, even if the same value already exists for
			// the key.
			if (bUpdate) {
				db.execSQL("UPDATE KeyValue SET modYYYYMMDDHHMMSS=? WHERE key=? AND value=?;", new Object[] { getCurrentDateTimeStr(offsetSeconds), key, value });
			} else {
				db.execSQL("INSERT INTO KeyValue VALUES(?,?,?);", new Object[] { key, value, getCurrentDateTimeStr(offsetSeconds) });
			}
			// The cached list no longer matches the table, so the next access queries again.
			lqKey = null;
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
