/*
 * Builds the settings page as an expandable list of grouped rows: text rows that open ValueScreen
 * for editing, and switch rows, some of which control dependent text rows and some of which form
 * mutually exclusive sets. onCreate builds the whole list in createScreen and shows it. onStart
 * asks the view to re-expand the group last opened and refresh its rows after returning from an
 * editor. onStop saves values through the DataModelMgr singleton, which is also the adapter's data
 * delegate.
 */
package com.jalleza.gpsattitude;

import android.os.Bundle;

public class SettingsScreen extends Screen {

    /**
     * Set in createScreen during onCreate, so it is in place before onStart calls into it.
     */
    private SettingsView settingsView = null;

    @Override // Activity
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        createScreen();

        // createScreen has already called setContentView by this point, so the action bar is shown
        // over the finished list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override // Activity
    protected void onStart() {

        super.onStart();
        // Re-expands the group recorded in SettingsAdapter.lastExpandedGroup, if any, then calls
        // notifyDataSetChanged so rows show values changed in another screen.
        settingsView.onStart();
    }

    @Override // Activity
    protected void onStop() {

        // Saves before handing off to super.onStop, on every stop of this screen.
        DataModelMgr.getInstance().saveValues(false);

        super.onStop();
    }

    /**
     * Adds the groups in display order: names, input, offset position, HPR correction, display,
     * logging, units, format, output and lock, then installs the view. The handles returned by the
     * add calls are used only to link rows within the same group.
     */
    private void createScreen() {

        // Passed through the SettingsView constructor to the SettingsAdapter constructor; this
        // screen uses no other type value.
        int TYPE_MIXED = 10;

        settingsView = new SettingsView(this, TYPE_MIXED);

    // The adapter gets the same DataModelMgr singleton that onStop saves, so the rows and the save
    // share one data model.
    settingsView.listAdapter.dataDelegate = DataModelMgr.getInstance();

        // getDimension returns the text size as a float in pixels, while getDimensionPixelSize
        // rounds each margin to whole pixels, so both follow the device's density.
        settingsView.listAdapter.setGroupTextDims(
            this.getResources().getDimension(R.dimen.ss_list_group_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin)
        );

        settingsView.listAdapter.setChildTextDims(
            this.getResources().getDimension(R.dimen.ss_list_child_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin)
        );

        settingsView.listAdapter.setCaretTextDims(
            this.getResources().getDimension(R.dimen.ss_list_caret_text_size),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin)
        );

        // Switch rows take three pixel margins and no text size, unlike the group, child and caret
        // settings above.
        settingsView.listAdapter.setSwitchDims(
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
            this.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin)
        );

        // Child ids run from 1 to 38 with no gaps, and each is passed to exactly one add call
        // below, so every row has a distinct id. A new row needs a new, unused value.
        final int NAME = 1;
        final int DATA_NAME = 2;

        final int READ_SENSORS = 3;
        final int HEADING_VIA_KBD = 4;
        final int HEADING_VALUE = 5;
        final int SIMULATOR = 6;
        final int SIM_HDG = 7;
        final int SIM_SPEED = 8;
        final int REPLAY_DATA = 9;
        final int REPLAY_FILE = 10;

        final int OFFSET_POSITION = 11;
        final int OFFSET_X = 12;
        final int OFFSET_Y = 13;
        final int OFFSET_Z = 14;

        final int HPR_CORRECTION = 15;
        final int HEADING_CORRECTION = 16;
        final int PITCH_CORRECTION = 17;
        final int ROLL_CORRECTION = 18;

        final int SHOW_SCALE = 19;

        final int LOG_BY_FIX_SWITCH = 20;
        final int LOG_BY_FIX_INTVL = 21;
        final int LOG_BY_DIST_SWITCH = 22;
        final int LOG_BY_DIST_INTVL = 23;
        final int LOG_BY_TIME_SWITCH = 24;
        final int LOG_BY_TIME_INTVL = 25;
        final int DEL_OLD_FILES_SWITCH = 26;
        final int FILE_KEEP_PERIOD = 27;

        final int METRIC = 28;
        final int US = 29;
        final int UK = 30;

        final int TCP_SEND_SWITCH = 31;
        final int TCP_ADDR = 32;
        final int TCP_PORT = 33;

        final int DMS = 34;
        final int XML = 35;
        final int JSON = 36;
        final int CSV = 37;

        final int LOCK = 38;

        // Reused for every resource string; each title is read just before the add call that
        // consumes it.
        String title;



        title = this.getResources().getString(R.string.names);
        // The second argument of addGroup equals the number of rows added to that group below: 2
        // here, and 8 for input (four switches and four text rows).
        settingsView.listAdapter.addGroup(title, 2);

            title = this.getResources().getString(R.string.name);
            // Every text row on this screen passes true and ValueScreen.class as its last two
            // arguments.
            settingsView.listAdapter.addTextChild(title, NAME, true, ValueScreen.class);

            title = this.getResources().getString(R.string.data_name);
            settingsView.listAdapter.addTextChild(title, DATA_NAME, true, ValueScreen.class);



        title = this.getResources().getString(R.string.input);
        settingsView.listAdapter.addGroup(title, 8);

            title = this.getResources().getString(R.string.read_sensors);
            // For every switch here, the last two arguments match the number of enable links and
            // radio links wired to it below. Read sensors has no dependent row and three rivals,
            // hence 0 and 3. SettingsSwitchChild takes an enable capacity and a radio capacity and
            // throws when either is exceeded, so keep these numbers in step with the links.
            int SwitchChild_ReadSensors = settingsView.listAdapter.addSwitchChild(title, READ_SENSORS, 0, 3);

            title = this.getResources().getString(R.string.heading_via_kbd);
            // 1, 3: one dependent row (the heading value) and the same three rivals.
            int SwitchChild_HeadingViaKbd = settingsView.listAdapter.addSwitchChild(title, HEADING_VIA_KBD, 1, 3);

                title = this.getResources().getString(R.string.heading_value);
                int TextChild_HeadingValue = settingsView.listAdapter.addTextChild(title, HEADING_VALUE, true, ValueScreen.class);
                // Ties the heading value row to the keyboard heading switch, so that row depends
                // on the switch's state.
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_HeadingViaKbd, TextChild_HeadingValue);

            title = this.getResources().getString(R.string.simulator);
            // 2, 3: both the simulated heading row and the simulated speed row depend on this
            // switch.
            int SwitchChild_Simulator = settingsView.listAdapter.addSwitchChild(title, SIMULATOR, 2, 3);

                title = this.getResources().getString(R.string.sim_hdg);
                int TextChild_SimHdg = settingsView.listAdapter.addTextChild(title, SIM_HDG, true, ValueScreen.class);

                title = this.getResources().getString(R.string.sim_speed);
                int TextChild_SimSpeed = settingsView.listAdapter.addTextChild(title, SIM_SPEED, true, ValueScreen.class);
                // Linked only after both text rows exist, because each link needs the handle that
                // addTextChild returned.
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_Simulator, TextChild_SimHdg);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_Simulator, TextChild_SimSpeed);

            title = this.getResources().getString(R.string.replay_data);
            int SwitchChild_ReplayData = settingsView.listAdapter.addSwitchChild(title, REPLAY_DATA, 1, 3);

                title = this.getResources().getString(R.string.replay_file);
                int TextChild_ReplayFile = settingsView.listAdapter.addTextChild(title, REPLAY_FILE, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_ReplayData, TextChild_ReplayFile);

            // The four input switches form one exclusive set. Each switch lists each of the other
            // three, 12 calls in all, so every pair is wired in both directions. Adding a new
            // input source needs links to and from each existing switch, and the radio counts of 3
            // above raised to 4.
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReadSensors, SwitchChild_HeadingViaKbd);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReadSensors, SwitchChild_Simulator);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReadSensors, SwitchChild_ReplayData);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_HeadingViaKbd, SwitchChild_ReadSensors);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_HeadingViaKbd, SwitchChild_Simulator);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_HeadingViaKbd, SwitchChild_ReplayData);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Simulator, SwitchChild_ReadSensors);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Simulator, SwitchChild_HeadingViaKbd);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Simulator, SwitchChild_ReplayData);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReplayData, SwitchChild_ReadSensors);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReplayData, SwitchChild_HeadingViaKbd);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_ReplayData, SwitchChild_Simulator);



        title = this.getResources().getString(R.string.offset_position);
        settingsView.listAdapter.addGroup(title, 4);

            title = this.getResources().getString(R.string.offset_position);
            // 3, 0: the X, Y and Z rows depend on this switch, and it belongs to no exclusive set.
            int SwitchChild_OffsetPosition = settingsView.listAdapter.addSwitchChild(title, OFFSET_POSITION, 3, 0);

                title = this.getResources().getString(R.string.offset_x);
                int TextChild_OffsetX = settingsView.listAdapter.addTextChild(title, OFFSET_X, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_OffsetPosition, TextChild_OffsetX);

                title = this.getResources().getString(R.string.offset_y);
                int TextChild_OffsetY = settingsView.listAdapter.addTextChild(title, OFFSET_Y, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_OffsetPosition, TextChild_OffsetY);

                title = this.getResources().getString(R.string.offset_z);
                int TextChild_OffsetZ = settingsView.listAdapter.addTextChild(title, OFFSET_Z, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_OffsetPosition, TextChild_OffsetZ);



        title = this.getResources().getString(R.string.hpr_correction);
        settingsView.listAdapter.addGroup(title, 4);

            // Uses the same string as the group title, as the offset group does.
            title = this.getResources().getString(R.string.hpr_correction);
            int Switch_HPRCorrection = settingsView.listAdapter.addSwitchChild(title, HPR_CORRECTION, 3, 0);

                title = this.getResources().getString(R.string.heading_correction);
                int TextChild_HeadingCorrection = settingsView.listAdapter.addTextChild(title, HEADING_CORRECTION, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(Switch_HPRCorrection, TextChild_HeadingCorrection);

                title = this.getResources().getString(R.string.pitch_correction);
                int TextChild_PitchCorrection = settingsView.listAdapter.addTextChild(title, PITCH_CORRECTION, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(Switch_HPRCorrection, TextChild_PitchCorrection);

                title = this.getResources().getString(R.string.roll_correction);
                int TextChild_RollCorrection = settingsView.listAdapter.addTextChild(title, ROLL_CORRECTION, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(Switch_HPRCorrection, TextChild_RollCorrection);



        title = this.getResources().getString(R.string.display);
        settingsView.listAdapter.addGroup(title, 1);

            title = this.getResources().getString(R.string.show_scale);
            // 0, 0: a standalone switch with no linked rows.
            settingsView.listAdapter.addSwitchChild(title, SHOW_SCALE, 0, 0);



        title = this.getResources().getString(R.string.logging);
        settingsView.listAdapter.addGroup(title, 8);

            title = this.getResources().getString(R.string.log_by_fix);
            // 1, 2: one interval row, and the other two logging modes as rivals.
            int SwitchChild_LogByFix = settingsView.listAdapter.addSwitchChild(title, LOG_BY_FIX_SWITCH, 1, 2);

                title = this.getResources().getString(R.string.log_by_fix_interval);
                int TextChild_LogByFixIntvl = settingsView.listAdapter.addTextChild(title, LOG_BY_FIX_INTVL, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_LogByFix, TextChild_LogByFixIntvl);

            title = this.getResources().getString(R.string.log_by_distance);
            int SwitchChild_LogByDist = settingsView.listAdapter.addSwitchChild(title, LOG_BY_DIST_SWITCH, 1, 2);

                title = this.getResources().getString(R.string.log_by_distance_interval);
                int TextChild_LogByDistIntvl = settingsView.listAdapter.addTextChild(title, LOG_BY_DIST_INTVL, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_LogByDist, TextChild_LogByDistIntvl);

            title = this.getResources().getString(R.string.log_by_time);
            int SwitchChild_LogByTime = settingsView.listAdapter.addSwitchChild(title, LOG_BY_TIME_SWITCH, 1, 2);

                title = this.getResources().getString(R.string.log_by_time_interval);
                int TextChild_LogByTimeIntvl = settingsView.listAdapter.addTextChild(title, LOG_BY_TIME_INTVL, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_LogByTime, TextChild_LogByTimeIntvl);

            // Fix, distance and time logging exclude one another through six two-way links.
            // Deleting old files stays outside this set and can be on together with any of them.
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByFix, SwitchChild_LogByDist);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByFix, SwitchChild_LogByTime);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByDist, SwitchChild_LogByFix);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByDist, SwitchChild_LogByTime);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByTime, SwitchChild_LogByFix);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_LogByTime, SwitchChild_LogByDist);

            title = this.getResources().getString(R.string.del_old_files);
            // 1, 0: only the keep-period row depends on it.
            int SwitchChild_DelOldFiles = settingsView.listAdapter.addSwitchChild(title, DEL_OLD_FILES_SWITCH, 1, 0);

                title = this.getResources().getString(R.string.file_keep_period);
                int TextChild_FileKeepPeriod = settingsView.listAdapter.addTextChild(title, FILE_KEEP_PERIOD, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_DelOldFiles, TextChild_FileKeepPeriod);



        title = this.getResources().getString(R.string.units);
        settingsView.listAdapter.addGroup(title, 3);

            title = this.getResources().getString(R.string.metric_units);
            // 0, 2: unit switches have no dependent rows, only the other two unit systems as
            // rivals.
            int SwitchChild_Metric = settingsView.listAdapter.addSwitchChild(title, METRIC, 0, 2);

            title = this.getResources().getString(R.string.us_units);
            int SwitchChild_US = settingsView.listAdapter.addSwitchChild(title, US, 0, 2);

            title = this.getResources().getString(R.string.uk_units);
            int SwitchChild_UK = settingsView.listAdapter.addSwitchChild(title, UK, 0, 2);

            // Metric, US and UK units are mutually exclusive, wired in both directions like the
            // other sets.
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Metric, SwitchChild_US);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Metric, SwitchChild_UK);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_US, SwitchChild_Metric);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_US, SwitchChild_UK);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_UK, SwitchChild_Metric);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_UK, SwitchChild_US);



        title = this.getResources().getString(R.string.format);
        settingsView.listAdapter.addGroup(title, 4);

            title = this.getResources().getString(R.string.dms);
            // 0, 0: DMS is left out of the XML/JSON/CSV set, so it can be on alongside any of
            // them.
            settingsView.listAdapter.addSwitchChild(title, DMS, 0, 0);

            title = this.getResources().getString(R.string.xml);
            int SwitchChild_Xml = settingsView.listAdapter.addSwitchChild(title, XML, 0, 2);

            title = this.getResources().getString(R.string.json);
            int SwitchChild_Json = settingsView.listAdapter.addSwitchChild(title, JSON, 0, 2);

            title = this.getResources().getString(R.string.csv);
            int SwitchChild_Csv = settingsView.listAdapter.addSwitchChild(title, CSV, 0, 2);

            // Only one of XML, JSON and CSV can be on; each lists the other two.
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Xml, SwitchChild_Json);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Xml, SwitchChild_Csv);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Json, SwitchChild_Xml);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Json, SwitchChild_Csv);

            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Csv, SwitchChild_Xml);
            settingsView.listAdapter.addSwitchRadioSibling(SwitchChild_Csv, SwitchChild_Json);



        title = this.getResources().getString(R.string.output);
        settingsView.listAdapter.addGroup(title, 3);

            title = this.getResources().getString(R.string.send_data_via_tcp);
            // 2, 0: the TCP address and port rows both depend on this switch.
            int SwitchChild_Tcp = settingsView.listAdapter.addSwitchChild(title, TCP_SEND_SWITCH, 2, 0);

                title = this.getResources().getString(R.string.tcp_addr);
                int TextChild_TcpAddr = settingsView.listAdapter.addTextChild(title, TCP_ADDR, true, ValueScreen.class);

                title = this.getResources().getString(R.string.tcp_port);
                int TextChild_TcpPort = settingsView.listAdapter.addTextChild(title, TCP_PORT, true, ValueScreen.class);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_Tcp, TextChild_TcpAddr);
                settingsView.listAdapter.addSwitchEnableSibling(SwitchChild_Tcp, TextChild_TcpPort);



        title = this.getResources().getString(R.string.lock);
        settingsView.listAdapter.addGroup(title, 1);

            title = this.getResources().getString(R.string.lock);
            // Like show scale, a standalone switch with no linked rows.
            settingsView.listAdapter.addSwitchChild(title, LOCK, 0, 0);



        // Called only after every group and row has been added, so the list is complete when first
        // shown.
        this.setContentView(settingsView);
    }


}
