/*
 * Keeps every app setting as a string in arrays indexed by the E_DT constants, filling them from a
 * persistent key-value store at construction and creating each missing key with a default. Setters
 * mark entries as changed and push the new state straight to the position sources, the file logger
 * or the scale. saveValues later writes back only the changed entries. For the replay file
 * setting, the value list comes from a cached scan of the log directory rather than from the
 * store. The app-state callbacks stop or restart the position sources and save on exit.
 */
package com.jalleza.gpsattitude;

import android.content.res.Resources;

public class DataModelMgr implements PositionConfigDelegate, SettingsDataDelegate, ValueDataDelegate, ExitAppDelegate, AppStateDelegate {

    /**
     * Passed to the KeyValueMgr constructor together with the app name.
     */
    static final int E_MAX_NR_OF_SINGLE_KEY_VALUES = 25;

    /**
     * Slot 0 of keys, keyValues and keyValueChanged is never loaded and stays null, and saveValues
     * starts its loop at 1, so a setting placed at index 0 would never be read or saved.
     */
    static final int E_DT_NAME = 1;                       // N.B. must start from index 1 not 0
    static final int E_DT_DATA_SET_NAME = 2;
    static final int E_DT_READ_SENSORS = 3;
    static final int E_DT_HEADING_VIA_KEYBOARD = 4;
    static final int E_DT_HEADING = 5;
    static final int E_DT_SIM = 6;
    static final int E_DT_SIM_HDG = 7;
    static final int E_DT_SIM_SPEED = 8;
    static final int E_DT_REPLAY_DATA = 9;
    static final int E_DT_REPLAY_DATA_FILE = 10;
    static final int E_DT_CALC_OFFSET_POSITION = 11;
    static final int E_DT_OFFSET_X = 12;
    static final int E_DT_OFFSET_Y = 13;
    static final int E_DT_OFFSET_Z = 14;
    static final int E_DT_HPR_CORRECTION = 15;
    static final int E_DT_HEADING_CORRECTION = 16;
    static final int E_DT_PITCH_CORRECTION = 17;
    static final int E_DT_ROLL_CORRECTION = 18;
    static final int E_DT_SHOW_SCALE = 19;
    static final int E_DT_LOG_BY_FIX = 20;
    static final int E_DT_LOG_BY_FIX_INTERVAL = 21;
    static final int E_DT_LOG_BY_DISTANCE = 22;
    static final int E_DT_LOG_BY_DISTANCE_INTERVAL = 23;
    static final int E_DT_LOG_BY_TIME = 24;
    static final int E_DT_LOG_BY_TIME_INTERVAL = 25;
    static final int E_DT_DELETE_LOG_FILES = 26;
    static final int E_DT_LOG_FILE_KEEP_PERIOD = 27;
    static final int E_DT_METRIC_UNITS = 28;
    static final int E_DT_US_UNITS = 29;
    static final int E_DT_UK_UNITS = 30;
    static final int E_DT_SEND_DATA = 31;
    static final int E_DT_TCP_SEND_ADDR = 32;
    static final int E_DT_TCP_SEND_PORT = 33;
    static final int E_DT_DMS = 34;
    static final int E_DT_XML = 35;
    static final int E_DT_JSON = 36;
    static final int E_DT_CSV = 37;
    static final int E_DT_LOCK = 38;
    /**
     * Used as the array size, so valid indices run from 1 to 38; a new setting needs an index
     * below this count and a loadValue call.
     */
    static final int E_DT_NR_OF_TYPES = 39;

    /**
     * The only instance, created lazily by getInstance; its construction needs the activity's
     * resources and reads the whole store.
     */
    private static DataModelMgr instance = null;

    /**
     * Stays 0, which is not a setting index, until setValueId is called.
     */
    private int singleKeyValueType = 0;

    private String[] keys = new String[E_DT_NR_OF_TYPES];
    private String[] keyValues = new String[E_DT_NR_OF_TYPES];
    /**
     * Set by the setters and cleared by loadValue and saveValues, so only entries edited since the
     * last save are written back.
     */
    private boolean[] keyValueChanged = new boolean[E_DT_NR_OF_TYPES];

    /**
     * Booleans are stored as these strings; any stored value other than exactly "YES" reads as
     * false.
     */
    private String yes = "YES", no = "NO";

    /**
     * Kept only in memory: it has no key, so it starts false with each instance and is never
     * saved.
     */
    private boolean logging = false;

    private KeyValueMgr kvm = null;
    private ValueTypeCache valueTypeCache = null;

    private String[] dataFileNames = null;


    /**
     * Lets callers check for the singleton without creating it, since creation reads the store and
     * the resources.
     */
    protected static synchronized boolean exists() {
        return instance != null;
    }

    protected static synchronized DataModelMgr getInstance() {
        if (instance == null) {
            instance = new DataModelMgr();
        }
        return instance;
    }

    /**
     * loadValues must run before loadValueTypes because the value types are registered into a
     * cache that is created between the two calls.
     */
    private DataModelMgr() {
        kvm = new KeyValueMgr(AndroidUtils.getInstance().getAppName(), E_MAX_NR_OF_SINGLE_KEY_VALUES);

        loadValues();

        // Sized to match loadValueTypes, which registers exactly 18 value types.
        valueTypeCache = new ValueTypeCache(18);
        loadValueTypes();
    }

     public void setValueId(int singleKeyValueType) {
        this.singleKeyValueType = singleKeyValueType;
        // A value screen opens or closes: the replay list is scanned again, so logs written since
        // are listed.
        dataFileNames = null;
    }

    public int getValueId() {
        return singleKeyValueType;
    }

    public String getStringValue(int index) {
        return keyValues[index];
    }

    /**
     * A null value is ignored, and so is a value equal to the stored one; in both cases the entry
     * is not marked changed and none of the side effects below run.
     */
    public void setStringValue(int index, String value) {
        if (value != null) {
            if (keyValues[index] == null || keyValues[index].compareTo(value) != 0) {
                keyValues[index] = value;
                keyValueChanged[index] = true;

                // Handle special cases
                if (index == E_DT_SIM_HDG) {
                    // Pushes the new heading to the running simulator right away, so the change
                    // takes effect before any save.
                    PositionSimulator.getInstance().setHeading(Maths.s2d(getStringValue(index), false));
                }
                else if (index == E_DT_SIM_SPEED) {
                    PositionSimulator.getInstance().setSpeed(Maths.s2d(getStringValue(index), false));
                }
                else if (index == E_DT_REPLAY_DATA_FILE) {
                    // The replay source is pointed at the newly chosen file name.
                    PositionReplay.getInstance().setFile(getStringValue(index));
                }
            }
        }
    }

    /**
     * Throws if the slot was never loaded, which can only be index 0 or an index outside the
     * array.
     */
    public boolean getBooleanValue(int index) {
        return (keyValues[index].compareTo(yes) == 0);
    }

    /**
     * Unlike setStringValue, this always marks the entry as changed and runs the side effects,
     * even when the value is unchanged.
     */
    public synchronized void setBooleanValue(int index, boolean value) {
       String newValue = value ? yes : no;

       keyValues[index] = newValue;
       keyValueChanged[index] = true;

       // Handle special cases
        if (index == E_DT_READ_SENSORS || index == E_DT_HEADING_VIA_KEYBOARD || index == E_DT_SIM || index == E_DT_REPLAY_DATA) {
            PositionMgr posMgr = PositionMgr.getInstance();

            // Both flags control the same sensor: setting either one to YES attaches PositionMgr
            // as the delegate and starts it, and setting either to NO detaches and stops it.
            if (index == E_DT_READ_SENSORS || index == E_DT_HEADING_VIA_KEYBOARD) {

                PositionSensor sensor = PositionSensor.getInstance(true);
                if (getBooleanValue(index)) {
                    sensor.delegate = posMgr;
                    sensor.start();
                } else {
                    sensor.delegate = null;
                    sensor.stop();
                }
            } else if (index == E_DT_SIM) {
                PositionSimulator sim = PositionSimulator.getInstance();
                if (getBooleanValue(index)) {
                    sim.delegate = posMgr;
                    // The simulator is seeded with PositionMgr's current latitude and longitude
                    // before it starts, so simulated movement continues from the last known
                    // position.
                    sim.setPosition(posMgr.getLatitude(false), posMgr.getLongitude(false));
                    sim.start();
                } else {
                    sim.delegate = null;
                    sim.stop();
                }
            } else if (index == E_DT_REPLAY_DATA) {
                PositionReplay replay = PositionReplay.getInstance();
                if (getBooleanValue(index)) {
                    replay.delegate = posMgr;
                    replay.start();
                } else {
                    replay.delegate = null;
                    replay.stop();
                }
            }
        } else if (index == E_DT_XML || index == E_DT_JSON || index == E_DT_CSV) {
            // Any change to an output format flag closes the current log file.
            FileLogger.getInstance().closeFile();

        } else if (index == E_DT_METRIC_UNITS || index == E_DT_US_UNITS || index == E_DT_UK_UNITS) {
           // Scale is only updated when a unit flag is turned on, and it receives whichever unit
           // getDistanceUnitType then reports.
           if (value) {
               Scale.setDistanceUnitType(getDistanceUnitType());
           }
        }
    }

    /**
     * Checks the unit flags in the order metric, US, UK and returns the first one set to YES.
     * Example: with METRIC_UNITS "NO" and US_UNITS "YES", the result is USA. It returns NONE when
     * none of the three is YES.
     */
    public synchronized Units.DistanceUnit getDistanceUnitType() {
        Units.DistanceUnit unitType = Units.DistanceUnit.NONE;

        if (getBooleanValue(E_DT_METRIC_UNITS)) {
            unitType = Units.DistanceUnit.METRIC;
        } else if (getBooleanValue(E_DT_US_UNITS)) {
            unitType = Units.DistanceUnit.USA;
        } else if (getBooleanValue(E_DT_UK_UNITS)) {
            unitType = Units.DistanceUnit.UK;
        }
        return unitType;
    }

    public synchronized String getName() { return getStringValue(E_DT_NAME); }

    public synchronized boolean getHeadingViaKeyboard() { return getBooleanValue(E_DT_HEADING_VIA_KEYBOARD); }

    public String getKeyboardHeading() { return getStringValue(E_DT_HEADING); }

    public synchronized boolean getOffsetPosition() { return getBooleanValue(E_DT_CALC_OFFSET_POSITION); }

    public synchronized String getOffsetX() { return getStringValue(E_DT_OFFSET_X); }

    public synchronized String getOffsetY() { return getStringValue(E_DT_OFFSET_Y); }

    public synchronized String getOffsetZ() { return getStringValue(E_DT_OFFSET_Z); }

    public synchronized boolean getHPRCorrection() { return getBooleanValue(E_DT_HPR_CORRECTION); }

    public synchronized String getHeadingCorrection() { return getStringValue(E_DT_HEADING_CORRECTION); }

    public synchronized String getPitchCorrection() { return getStringValue(E_DT_PITCH_CORRECTION); }

    public synchronized String getRollCorrection() { return getStringValue(E_DT_ROLL_CORRECTION); }

    public synchronized boolean getLogDataToFile() { return logging; }

    public synchronized void setLogDataToFile(boolean log) { logging = log; }

    public synchronized boolean getLogByFix() { return getBooleanValue(E_DT_LOG_BY_FIX); }

    public synchronized String getLogByFixInterval() { return getStringValue(E_DT_LOG_BY_FIX_INTERVAL); }

    public synchronized boolean getLogByDistance() { return getBooleanValue(E_DT_LOG_BY_DISTANCE); }

    public synchronized String getLogByDistanceInterval() { return getStringValue(E_DT_LOG_BY_DISTANCE_INTERVAL); }

    public synchronized boolean getLogByTime() { return getBooleanValue(E_DT_LOG_BY_TIME); }

    public synchronized String getLogByTimeInterval() { return getStringValue(E_DT_LOG_BY_TIME_INTERVAL); }

    public synchronized boolean getTCPSendData() { return getBooleanValue(E_DT_SEND_DATA); }

    public synchronized String getTCPAddress() { return getStringValue(E_DT_TCP_SEND_ADDR); }

    public synchronized String getTCPPort() { return getStringValue(E_DT_TCP_SEND_PORT); }

    synchronized boolean getDMS() { return getBooleanValue(E_DT_DMS); }

    /**
     * getLogAsXML, getLogAsJSON and getLogAsCSV read their flags without taking the lock, unlike
     * most of the other getters.
     */
    @Override
    public boolean getLogAsXML() { return getBooleanValue(E_DT_XML); }

    @Override
    public boolean getLogAsJSON() { return getBooleanValue(E_DT_JSON); }

    @Override
    public boolean getLogAsCSV() { return getBooleanValue(E_DT_CSV); }

    /**
     * Only files with the xml and json extensions are listed, so CSV logs never appear as replay
     * choices.
     */
    synchronized void scanDataFileNames() {
        String logDir = FileLogger.getInstance().getLogDir();
        dataFileNames = FileUtils.scanFilesInDir(logDir, new String[] {"xml", "json"});
    }

    /**
     * The replay file list comes from the log directory, scanned on first use after a value screen
     * opens and cached, not from the stored value history.
     */
    public synchronized int getNumberOfValues(int index) {
        // For every other setting, the count is the number of values the store holds for that
        // setting's key.
        int nrOfValues = 0;

        if (index == E_DT_REPLAY_DATA_FILE) {
            // The scan runs only when the cache was cleared by setValueId or by a delete, so
            // repeated list queries reuse one directory listing.
            if (dataFileNames == null) {
                scanDataFileNames();
            }
            // A scan that returns null leaves the count at 0.
            if (dataFileNames != null) {
                nrOfValues = dataFileNames.length;
            }
        } else {
            nrOfValues = kvm.getNumberOfValues(keys[index]);
        }
        return nrOfValues;
    }

    /**
     * Returns null when the replay list is empty or valueIndex is past its end; other settings
     * delegate to the store with the setting's key.
     */
    public synchronized String getValueAtIndex(int index, int valueIndex) {
        String valueAtIndex = null;

        if (index == E_DT_REPLAY_DATA_FILE) {
            if (dataFileNames == null) {
                scanDataFileNames();
            }
            if (dataFileNames != null && valueIndex < dataFileNames.length) {
                valueAtIndex = dataFileNames[valueIndex];
            }
        } else {
            valueAtIndex = kvm.getValueForKeyAtIndex(keys[index], valueIndex);
        }
        return valueAtIndex;
    }

    /**
     * Deleting a replay entry removes the file from the log directory, not a stored value.
     */
    public synchronized boolean deleteValueAtIndex(int index, int valueIndex) {
        boolean deleted = false;

        if (index == E_DT_REPLAY_DATA_FILE) {
            if (dataFileNames == null) {
                scanDataFileNames();
            }
            if (dataFileNames != null &&  valueIndex < dataFileNames.length) {
                String logDir = FileLogger.getInstance().getLogDir();
                deleted = FileUtils.deleteFileInDir(logDir, dataFileNames[valueIndex]);
            }
            // The cache is cleared whether or not the delete succeeded, so the next query rescans.
            // Later entries then shift down by one: after deleting entry 2 of 5, the old entry 3
            // is read at index 2.
            dataFileNames = null;

        } else {
            deleted = kvm.delValueForKeyAtIndex(keys[index], valueIndex);
        }
        return deleted;
    }

    public ValueTypeCache getValueTypeCache() { return valueTypeCache; }

    //
    // Private methods
    //

    private void loadValue(int index, String key, String defaultValue) {
        String value = kvm.getMostRecentValueForKey(key);

        keys[index] = key;
        keyValueChanged[index] = false;

        // A missing key gets the default both in memory and in the store, so the default is found
        // there on later loads.
        if (value == null) {
            value = defaultValue;
            keyValues[index] = value;
            kvm.setValueForKey(key, value, 0, false);
        } else {
            keyValues[index] = value;
        }
    }

    /**
     * Runs while holding the logger's own lock, so the three settings are applied to it together.
     */
    private void updateFileLogger(boolean startLogFilesRemoval) {
        FileLogger fl  = FileLogger.getInstance();
        synchronized (fl) {
            fl.setName(keyValues[E_DT_NAME]);
            fl.setDataSetName(keyValues[E_DT_DATA_SET_NAME]);
            // Integer.parseInt throws if the stored keep period is not a whole number; edits are
            // limited by the integer value type registered for it, with a range of 0 to 365.
            fl.setMaxDays(Integer.parseInt(keyValues[E_DT_LOG_FILE_KEEP_PERIOD]));
            // Old log files are only removed when the caller asks for it and the delete setting is
            // YES.
            if (startLogFilesRemoval && getBooleanValue(E_DT_DELETE_LOG_FILES)) {
                fl.startRemovingLogFiles();
            }
        }
    }

    /**
     * Needs AndroidUtils to already hold an activity for the string resources. Boolean settings
     * get no value type here; only string, double and integer entries are registered.
     */
    private synchronized void loadValueTypes() {
        AndroidUtils androidUtils = AndroidUtils.getInstance();
        Resources res = androidUtils.getActivity().getResources();
        String fixedTitle = res.getString(R.string.choose_value);

        valueTypeCache.addStringValueType(E_DT_NAME, res.getString(R.string.enter_name), fixedTitle,false);
        valueTypeCache.addStringValueType(E_DT_DATA_SET_NAME, res.getString(R.string.enter_data_name), fixedTitle,false);

        valueTypeCache.addDoubleValueType(E_DT_HEADING, res.getString(R.string.enter_heading), fixedTitle, true, -360, 360);
        valueTypeCache.addDoubleValueType(E_DT_SIM_HDG, res.getString(R.string.enter_sim_hdg), fixedTitle, true, -360, 360);
        valueTypeCache.addDoubleValueType(E_DT_SIM_SPEED, res.getString(R.string.enter_sim_speed), fixedTitle, false, 0, 1000);

        // The replay file uses its own list title, and the next line makes it non-editable, so it
        // can only be picked from the scanned file list.
        valueTypeCache.addStringValueType(E_DT_REPLAY_DATA_FILE, res.getString(R.string.replay_file), res.getString(R.string.choose_file), false);
        valueTypeCache.setValueTypeEditable(E_DT_REPLAY_DATA_FILE, false);

        valueTypeCache.addDoubleValueType(E_DT_OFFSET_X, res.getString(R.string.enter_offset_x), fixedTitle, true, -100000, 100000);
        valueTypeCache.addDoubleValueType(E_DT_OFFSET_Y, res.getString(R.string.enter_offset_y), fixedTitle, true, -100000, 100000);
        valueTypeCache.addDoubleValueType(E_DT_OFFSET_Z, res.getString(R.string.enter_offset_z), fixedTitle, true, -100000, 100000);

        valueTypeCache.addDoubleValueType(E_DT_HEADING_CORRECTION, res.getString(R.string.enter_heading_correction), fixedTitle, true,-360, 360);
        valueTypeCache.addDoubleValueType(E_DT_PITCH_CORRECTION, res.getString(R.string.enter_pitch_correction), fixedTitle, true,-360, 360);
        valueTypeCache.addDoubleValueType(E_DT_ROLL_CORRECTION, res.getString(R.string.enter_roll_correction), fixedTitle, true,-360, 360);

        valueTypeCache.addIntegerValueType(E_DT_LOG_BY_FIX_INTERVAL, res.getString(R.string.enter_log_fix_int), fixedTitle, false, 1, 100000);
        valueTypeCache.addIntegerValueType(E_DT_LOG_BY_DISTANCE_INTERVAL, res.getString(R.string.enter_log_dist_int), fixedTitle, false, 0, 100000);
        // The upper limit, 86400, is the number of seconds in a day.
        valueTypeCache.addIntegerValueType(E_DT_LOG_BY_TIME_INTERVAL, res.getString(R.string.enter_log_time_int), fixedTitle, false, 0, 86400);
        valueTypeCache.addIntegerValueType(E_DT_LOG_FILE_KEEP_PERIOD, res.getString(R.string.enter_file_keep_period), fixedTitle, false,0, 365);

        valueTypeCache.addStringValueType(E_DT_TCP_SEND_ADDR, res.getString(R.string.enter_tcp_addr), fixedTitle, true);
        valueTypeCache.addIntegerValueType(E_DT_TCP_SEND_PORT, res.getString(R.string.enter_tcp_port), fixedTitle, false,0, 65535);
    }

    /**
     * Each call in this list binds one index to its store key and its default. Every index from 1
     * to 38 is covered once, so the getters never see a null slot.
     */
    private synchronized void loadValues() {
        loadValue(E_DT_NAME, "NAME", "ANDROID");
        loadValue(E_DT_DATA_SET_NAME, "DSNM", "TEST");
        loadValue(E_DT_READ_SENSORS,"RESE", yes);
        loadValue(E_DT_HEADING_VIA_KEYBOARD,"HGVK", no);
        loadValue(E_DT_HEADING, "HDGV", "0");
        loadValue(E_DT_SIM,"SIMI", no);
        loadValue(E_DT_SIM_HDG, "SIMH", "0.0");
        loadValue(E_DT_SIM_SPEED, "SIMS", "1.0");
        loadValue(E_DT_REPLAY_DATA, "REDA", no);
        loadValue(E_DT_REPLAY_DATA_FILE, "REDF", "");
        loadValue(E_DT_CALC_OFFSET_POSITION, "OFFP", no);
        loadValue(E_DT_OFFSET_X, "OFFX", "0");
        loadValue(E_DT_OFFSET_Y, "OFFY", "0");
        loadValue(E_DT_OFFSET_Z, "OFFZ", "0");
        loadValue(E_DT_HPR_CORRECTION,"HPRC", no);
        loadValue(E_DT_HEADING_CORRECTION,"HDGC", "0");
        loadValue(E_DT_PITCH_CORRECTION,"PITC", "0");
        loadValue(E_DT_ROLL_CORRECTION,"ROLC", "0");
        loadValue(E_DT_SHOW_SCALE, "SHSC", yes);
        loadValue(E_DT_LOG_BY_FIX, "LOGF", yes);
        loadValue(E_DT_LOG_BY_FIX_INTERVAL,"LGFI", "5");
        loadValue(E_DT_LOG_BY_DISTANCE, "LOGD", no);
        loadValue(E_DT_LOG_BY_DISTANCE_INTERVAL,"LGDI", "10");
        loadValue(E_DT_LOG_BY_TIME, "LOGT", no);
        loadValue(E_DT_LOG_BY_TIME_INTERVAL,"LGTI", "5");
        loadValue(E_DT_LOG_FILE_KEEP_PERIOD,"LFKP", "7");
        loadValue(E_DT_DELETE_LOG_FILES, "DELL", yes);
        loadValue(E_DT_METRIC_UNITS, "MEUN", yes);
        loadValue(E_DT_US_UNITS, "USUN", no);
        loadValue(E_DT_UK_UNITS, "UKUN", no);
        loadValue(E_DT_SEND_DATA, "SNDD", no);
        loadValue(E_DT_TCP_SEND_ADDR, "TCPH", "192.168.1.1");
        loadValue(E_DT_TCP_SEND_PORT, "TCPP", "8093");
        loadValue(E_DT_DMS, "DMSF", no);
        loadValue(E_DT_XML, "XMLF", yes);
        loadValue(E_DT_JSON, "JSON", no);
        loadValue(E_DT_CSV, "CSVF", no);
        loadValue(E_DT_LOCK, "LOCK", no);

        // Passes false so loading settings never starts log file removal.
        updateFileLogger(false);
    }

    /**
     * Writes only entries marked changed, passing the store whether the same value already exists
     * under the key, then clears each flag so a second call writes nothing.
     */
    synchronized void saveValues(boolean appExiting) {
        for (int i = 1; i < E_DT_NR_OF_TYPES; ++i) {
            if (keyValueChanged[i]) {
                kvm.setValueForKey(keys[i], keyValues[i], 1, kvm.valueExists(keys[i], keyValues[i]));
                keyValueChanged[i] = false;
            }
        }
        // Applies the saved name, data set name and keep period to the logger. Log removal may
        // start on a normal save but not when the app is exiting.
        updateFileLogger(!appExiting);
    }

    //
    // AppStateDelegate
    //

    public synchronized void appCleanup() {
        PositionSensor.getInstance(true).stop();
        PositionSimulator.getInstance().stop();
        PositionReplay.getInstance().stop();
        FileLogger.getInstance().closeFile();
        PositionMgr.getInstance().tcpClientDelegate.close();
        // Passes true so the save does not start log file removal during exit.
        saveValues(true);
    }

    /**
     * Only acts when a sensor flag is YES: it shows a notice and stops the sensor, leaving both
     * flags unchanged so appResume can restart it.
     */
    public void appSuspend() {
        if (getBooleanValue(E_DT_READ_SENSORS) || getBooleanValue(E_DT_HEADING_VIA_KEYBOARD)) {
            AndroidUtils.getInstance().displayAlertMsg(R.string.suspend_gps, true);
            PositionSensor.getInstance(false).stop();
        }
    }

    /**
     * Restarts the sensor only under the same flag condition that appSuspend used to stop it.
     */
    public void appResume() {
        if (getBooleanValue(E_DT_READ_SENSORS) || getBooleanValue(E_DT_HEADING_VIA_KEYBOARD)) {
            AndroidUtils.getInstance().displayAlertMsg(R.string.resume_gps, true);
            PositionSensor.getInstance(false).start();
        }
    }

    /**
     * Returns true for every index, including the replay file list.
     */
    public boolean valueAtIndexCanBeDeleted(int index) {
        return true;
    }
}
