/*
 * Builds the rows of a settings list with five fixed groups and passes taps on those rows to a
 * model object fetched with DataModelMgr.getMgr. Each group header and child row is built once,
 * the first time the list asks for it. It is kept in a field and returned again on later requests,
 * which lets handleClick recognise a tapped row by comparing it with those fields. Switch rows
 * write their state straight to the model. A value row, when its controlling switch is on, puts a
 * numeric selector in singleKeyValueType and starts ValueScreen. getChild reads the values shown
 * from the model, and showChildAsEnabled restyles value labels to follow their controlling switch.
 */
package com.jalleza.gpsattitude;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Positions and counts are fixed in code rather than taken from a data list. Adding a row
 * therefore means adding a constant, a field, a count in getChildrenCount and a branch in
 * getChildView, getChild, isChildSelectable and handleClick, plus one in showChildAsEnabled if a
 * switch gates it.
 */
class SettingsListAdapter extends BaseExpandableListAdapter
{
    /**
     * Static, so one value is shared by every adapter instance. It starts at -1, which matches no
     * group constant, and handleClick overwrites it with the group of the row the user acted on.
     */
    public static int lastExpandedGroup = -1;

    /**
     * Group positions as the list reports them. They run from 0 to 4 without gaps, which is what
     * NR_OF_GROUPS and getChildrenCount assume.
     */
    public static final int NAMES_GROUP = 0;
    public static final int OFFSET_GROUP = 1;
    public static final int HPR_CORRECTION_GROUP = 2;
    public static final int LOGGING_GROUP = 3;
    public static final int FORMAT_GROUP = 4;

    /**
     * Child positions are numbered per group, so the same number names a different row in each
     * group. A child constant only has meaning together with its group constant.
     */
    public static final int NAME_CHILD = 0;
    public static final int DATA_SET_NAME_CHILD = 1;

    public static final int OFFSET_POSITION_CHILD = 0;
    public static final int OFFSET_X_CHILD = 1;
    public static final int OFFSET_Y_CHILD = 2;
    public static final int OFFSET_Z_CHILD = 3;

    public static final int HPR_CORRECTION_CHILD = 0;
    public static final int HEADING_COR_CHILD = 1;
    public static final int PITCH_COR_CHILD = 2;
    public static final int ROLL_COR_CHILD = 3;

    /**
     * The logging group holds eleven rows, 0 to 10, the same count getChildrenCount returns. Each
     * switch is followed by the value rows it gates: one row each for the three mode switches and
     * the delete switch, and two rows for the send-data switch.
     */
    public static final int LOG_BY_FIX_CHILD = 0;
    public static final int LOG_BY_FIX_INTERVAL_CHILD = 1;
    public static final int LOG_BY_DISTANCE_CHILD = 2;
    public static final int LOG_BY_DISTANCE_INTERVAL_CHILD = 3;
    public static final int LOG_BY_TIME_CHILD = 4;
    public static final int LOG_BY_TIME_INTERVAL_CHILD = 5;
    public static final int DELETE_LOG_FILES_CHILD = 6;
    public static final int LOG_FILE_KEEP_PERIOD_CHILD = 7;
    public static final int SEND_DATA_CHILD = 8;
    public static final int TCP_HOSTNAME_CHILD = 9;
    public static final int TCP_PORT_CHILD = 10;

    /**
     * The format group has a single child, a switch with no value row under it.
     */
    public static final int DMS_CHILD = 0;

    /**
     * Must equal the number of group constants above. getGroupCount returns it, and getGroupView
     * returns null for any position outside 0 to 4.
     */
    public static final int NR_OF_GROUPS = 5;

    /**
     * Cached row widgets, one per row, each null until the list first asks for that row. A
     * TextView field holds either a group header label or the value text of a child row, and a
     * Switch field holds the switch of a switch row. The row root is two parents up for child rows
     * and one parent up for group labels.
     */
    private TextView namesTV = null;
    private TextView nameTV = null;
    private TextView dataSetNameTV = null;
    private TextView offsetPositionTV = null;
    private Switch offsetPositionSW = null;
    private TextView offsetXTV = null;
    private TextView offsetYTV = null;
    private TextView offsetZTV = null;
    private TextView hprCorrectionTV = null;
    private Switch hprCorrectionSW = null;
    private TextView headingCorrectionTV = null;
    private TextView pitchCorrectionTV = null;
    private TextView rollCorrectionTV = null;
    private TextView loggingTV = null;
    private Switch logByFixSW = null;
    private TextView logByFixIntervalTV = null;
    private Switch logByDistanceSW = null;
    private TextView logByDistanceIntervalTV = null;
    private Switch logByTimeSW = null;
    private TextView logByTimeIntervalTV = null;
    private Switch delLogFilesSW = null;
    private TextView logFileKeepPeriodTV = null;
    private Switch sendDataSW = null;
    private TextView tcpHostnameTV = null;
    private TextView tcpPortTV = null;
    private TextView formatTV = null;
    private Switch DMSSW = null;

    /**
     * Serves as the Context for every view built here, for resource lookups, for
     * DataModelMgr.getMgr and for starting ValueScreen.
     */
    private Activity activity = null;

    /**
     * Only stores the activity; no views are built here, because every row is made on its first
     * request.
     */
    public SettingsListAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Value rows arrive here as their outer row layout, from the click listener in
     * createChildTextView; switches arrive as the Switch itself, from the listener in
     * createSwitch. Each branch matches against the cached widgets, and View.equals is plain
     * identity, so only rows built by this adapter are recognised and any other view is ignored.
     * The null checks stop a row that was never built from throwing when its parents are read.
     */
    public void handleClick(View view)
    {
        DataModelMgr dataModelMgr = DataModelMgr.getMgr(activity);

        // Name rows have no controlling switch, so a tap always opens the editor. For example,
        // tapping the name row sets the selector to 1 and lastExpandedGroup to 0, then starts
        // ValueScreen.
        if(nameTV != null && view.equals(nameTV.getParent().getParent()))
        {
            // The selector is set on the model before startActivity because the intent carries
            // only the target class and no extras.
            dataModelMgr.singleKeyValueType = 1;
            lastExpandedGroup = NAMES_GROUP;
            Intent dialogIntent = new Intent(activity, ValueScreen.class);
            activity.startActivity(dialogIntent);
        }
        else
        if(dataSetNameTV != null && view.equals(dataSetNameTV.getParent().getParent()))
        {
            dataModelMgr.singleKeyValueType = 2;
            lastExpandedGroup = NAMES_GROUP;
            Intent dialogIntent = new Intent(activity, ValueScreen.class);
            activity.startActivity(dialogIntent);
        }
        else
        if(view.equals(offsetPositionSW))
        {
            // The switch state goes to the model first, because showChildAsEnabled reads the
            // model, not the switch, when it restyles labels. All four offset rows are restyled,
            // including the label of this switch.
            dataModelMgr.setOffsetPosition(((Switch)view).isChecked());
            lastExpandedGroup = OFFSET_GROUP;
            showChildAsEnabled(OFFSET_GROUP, OFFSET_POSITION_CHILD);
            showChildAsEnabled(OFFSET_GROUP, OFFSET_X_CHILD);
            showChildAsEnabled(OFFSET_GROUP, OFFSET_Y_CHILD);
            showChildAsEnabled(OFFSET_GROUP, OFFSET_Z_CHILD);
        }
        else
        if(offsetXTV != null && view.equals(offsetXTV.getParent().getParent()))
        {
            // With offset position off, the tap does nothing, and lastExpandedGroup stays as it
            // was. Example with offset position on, tapping the Y row: the X test fails, the Y
            // test matches, the selector becomes 5, lastExpandedGroup becomes 1 and ValueScreen
            // starts.
            if(dataModelMgr.getOffsetPosition())
            {
                dataModelMgr.singleKeyValueType = 4;
                lastExpandedGroup = OFFSET_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(offsetYTV != null && view.equals(offsetYTV.getParent().getParent()))
        {
            if(dataModelMgr.getOffsetPosition())
            {
                dataModelMgr.singleKeyValueType = 5;
                lastExpandedGroup = OFFSET_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(offsetZTV != null && view.equals(offsetZTV.getParent().getParent()))
        {
            if(dataModelMgr.getOffsetPosition())
            {
                dataModelMgr.singleKeyValueType = 6;
                lastExpandedGroup = OFFSET_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(hprCorrectionSW))
        {
            // Only the three correction rows are restyled here; the label of this switch is left
            // as it is.
            dataModelMgr.setHPRCorrection(((Switch)view).isChecked());
            lastExpandedGroup = HPR_CORRECTION_GROUP;
            showChildAsEnabled(HPR_CORRECTION_GROUP, HEADING_COR_CHILD);
            showChildAsEnabled(HPR_CORRECTION_GROUP, PITCH_COR_CHILD);
            showChildAsEnabled(HPR_CORRECTION_GROUP, ROLL_COR_CHILD);
        }
        else
        if(headingCorrectionTV != null && view.equals(headingCorrectionTV.getParent().getParent()))
        {
            if(dataModelMgr.getHPRCorrection())
            {
                dataModelMgr.singleKeyValueType = 8;
                lastExpandedGroup = HPR_CORRECTION_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(pitchCorrectionTV != null && view.equals(pitchCorrectionTV.getParent().getParent()))
        {
            if(dataModelMgr.getHPRCorrection())
            {
                dataModelMgr.singleKeyValueType = 9;
                lastExpandedGroup = HPR_CORRECTION_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(rollCorrectionTV != null && view.equals(rollCorrectionTV.getParent().getParent()))
        {
            if(dataModelMgr.getHPRCorrection())
            {
                dataModelMgr.singleKeyValueType = 10;
                lastExpandedGroup = HPR_CORRECTION_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(logByFixSW))
        {
            // The three logging modes are kept mutually exclusive: turning one on clears the other
            // two in the model. Turning one off leaves the others untouched, so all three can be
            // off at once.
            Switch lfSW = (Switch)view;
            dataModelMgr.setLogByFix(lfSW.isChecked());
            lastExpandedGroup = LOGGING_GROUP;
            // Only this mode's interval row is restyled directly. The interval rows of the other
            // modes are restyled when the redraw below rebuilds them, since getChildView calls
            // showChildAsEnabled for each one.
            showChildAsEnabled(LOGGING_GROUP, LOG_BY_FIX_INTERVAL_CHILD);
            if(lfSW.isChecked())
            {
                dataModelMgr.setLogByDistance(false);
                dataModelMgr.setLogByTime(false);
                // Asks the list to redraw, so getChildView calls setChecked on the other switches
                // with the model's new false values. A switch whose shown state changes fires its
                // listener, which re-enters handleClick with isChecked false. That writes false
                // back, restyles its interval label and, being unchecked, clears nothing further.
                notifyDataSetChanged();
            }
        }
        else
        if(logByFixIntervalTV != null && view.equals(logByFixIntervalTV.getParent().getParent()))
        {
            if(dataModelMgr.getLogByFix())
            {
                // Selector 12 with group 3. The distance and time interval rows below work the
                // same way, with 14 and 16.
                dataModelMgr.singleKeyValueType = 12;
                lastExpandedGroup = LOGGING_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(logByDistanceSW))
        {
            Switch ldSW = (Switch)view;
            dataModelMgr.setLogByDistance(ldSW.isChecked());
            lastExpandedGroup = LOGGING_GROUP;
            showChildAsEnabled(LOGGING_GROUP, LOG_BY_DISTANCE_INTERVAL_CHILD);
            if(ldSW.isChecked())
            {
                dataModelMgr.setLogByFix(false);
                dataModelMgr.setLogByTime(false);
                notifyDataSetChanged();
            }
        }
        else
        if(logByDistanceIntervalTV != null && view.equals(logByDistanceIntervalTV.getParent().getParent()))
        {
            if(dataModelMgr.getLogByDistance())
            {
                dataModelMgr.singleKeyValueType = 14;
                lastExpandedGroup = LOGGING_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(logByTimeSW))
        {
            // The same exclusion as for log by fix, with the roles swapped: turning time on clears
            // fix and distance.
            Switch ltSW = (Switch)view;
            dataModelMgr.setLogByTime(ltSW.isChecked());
            lastExpandedGroup = LOGGING_GROUP;
            showChildAsEnabled(LOGGING_GROUP, LOG_BY_TIME_INTERVAL_CHILD);
            if(ltSW.isChecked())
            {
                dataModelMgr.setLogByFix(false);
                dataModelMgr.setLogByDistance(false);
                notifyDataSetChanged();
            }
        }
        else
        if(logByTimeIntervalTV != null && view.equals(logByTimeIntervalTV.getParent().getParent()))
        {
            // Here lastExpandedGroup is set before the gate is checked, so it changes even while
            // log by time is off. The fix and distance interval rows set it only inside their
            // gate.
            lastExpandedGroup = LOGGING_GROUP;
            if(dataModelMgr.getLogByTime())
            {
                dataModelMgr.singleKeyValueType = 16;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(delLogFilesSW))
        {
            // Deleting log files is separate from the three logging modes and clears none of them;
            // it gates only the keep-period row.
            dataModelMgr.setDeleteLogFiles(((Switch)view).isChecked());
            lastExpandedGroup = LOGGING_GROUP;
            showChildAsEnabled(LOGGING_GROUP, LOG_FILE_KEEP_PERIOD_CHILD);
        }
        else
        if(logFileKeepPeriodTV != null && view.equals(logFileKeepPeriodTV.getParent().getParent()))
        {
            // As with the time interval row, the group is recorded whether or not the gate is on.
            lastExpandedGroup = LOGGING_GROUP;
            if(dataModelMgr.getDeleteLogFiles())
            {
                dataModelMgr.singleKeyValueType = 18;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(sendDataSW))
        {
            // Both TCP rows depend on this one switch, so both labels are restyled.
            dataModelMgr.setSendData(((Switch)view).isChecked());
            lastExpandedGroup = LOGGING_GROUP;
            showChildAsEnabled(LOGGING_GROUP, TCP_HOSTNAME_CHILD);
            showChildAsEnabled(LOGGING_GROUP, TCP_PORT_CHILD);
        }
        else
        if(tcpHostnameTV != null && view.equals(tcpHostnameTV.getParent().getParent()))
        {
            // Hostname and port can only be edited while sending is on, with selectors 20 and 21.
            if(dataModelMgr.getSendData())
            {
                dataModelMgr.singleKeyValueType = 20;
                lastExpandedGroup = LOGGING_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(tcpPortTV != null && view.equals(tcpPortTV.getParent().getParent()))
        {
            if(dataModelMgr.getSendData())
            {
                dataModelMgr.singleKeyValueType = 21;
                lastExpandedGroup = LOGGING_GROUP;
                Intent dialogIntent = new Intent(activity, ValueScreen.class);
                activity.startActivity(dialogIntent);
            }
        }
        else
        if(view.equals(DMSSW))
        {
            // The format switch gates no rows, so no label is restyled and the list is not
            // redrawn.
            dataModelMgr.setDMS(((Switch)view).isChecked());
            lastExpandedGroup = FORMAT_GROUP;
        }
    }

    /**
     * Builds a switch row: a horizontal row holding a bold label and, after it, a RelativeLayout
     * that pushes the switch to the end. The method returns the Switch. Its parent is the
     * RelativeLayout, and the row root two levels up has the label as its child 0, which
     * getChildView and showChildAsEnabled rely on.
     */
    public Switch createSwitch(int labelResId)
    {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row root gets AbsListView.LayoutParams because the list holds it directly; each
        // inner view gets the params type of its own parent.
        AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(listLayoutParams);

        TextView labelTV = new TextView(activity);
        labelTV.setTypeface(null, Typeface.BOLD);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_child_text_size));
        labelTV.setText(activity.getResources().getString(labelResId));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                              activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                              0,
                              activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin));

        linearLayout.addView(labelTV, textParams);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        // MATCH_PARENT width lets this container fill the space left after the label, so END
        // gravity places the switch at the right edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setHorizontalGravity(Gravity.END);

        linearLayout.addView(relativeLayout);

        Switch sw = new Switch(activity);

        RelativeLayout.LayoutParams swParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        swParams.setMargins(0,
                            activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin),
                            activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                            0);
        relativeLayout.addView(sw, swParams);
        // Fires on every change of state. That covers a user toggle and also setChecked in
        // getChildView when the model differs from what is shown, and in either case handleClick
        // writes the new state to the model.
        sw.setOnCheckedChangeListener
                (
                        new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton view, boolean isChecked)
                            {
                                handleClick(view);
                            }
                        }
                );

        return sw;
    }

    /**
     * Builds a group header: a bold label inside a horizontal row. It returns the label, whose
     * direct parent is the row root that getGroupView hands to the list.
     */
    public TextView createGroupTextView(int labelResId)
    {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(listLayoutParams);

        TextView labelTV = new TextView(activity);
        labelTV.setTypeface(null, Typeface.BOLD);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_group_text_size));
        labelTV.setText(activity.getResources().getString(labelResId));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                             activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin),
                             0,
                             activity.getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin));

        linearLayout.addView(labelTV, textParams);

        return labelTV;
    }

    /**
     * Builds a value row: a vertical stack with a bold label over a plain value text, plus an
     * optional caret at the right. It returns the value TextView. Its parent is the stack, whose
     * child 0 is the label, and the row root is one level above the stack.
     */
    public TextView createChildTextView(int labelResId, boolean hasCaret)
    {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(listLayoutParams);

        LinearLayout lV = new LinearLayout(activity);
        lV.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the stack take all the width the caret does not need, which keeps the
        // caret at the right edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lV.setLayoutParams(layoutParams);
        linearLayout.addView(lV);

        TextView labelTV = new TextView(activity);
        labelTV.setTypeface(null, Typeface.BOLD);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_child_text_size));
        labelTV.setText(activity.getResources().getString(labelResId));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                              activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin),
                              0,
                              activity.getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));

        lV.addView(labelTV, textParams);

        TextView valueTV = new TextView(activity);
        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_child_text_size));
        // Reuses the label's margin params, so the value sits under the label with the same
        // spacing.
        lV.addView(valueTV, textParams);

        // Only rows built with a caret get a click listener, so a row made with hasCaret false
        // could never reach handleClick; every call in this class passes true.
        if(hasCaret)
        {
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relParams);
            relativeLayout.setHorizontalGravity(Gravity.END);
            relativeLayout.setVerticalGravity(Gravity.TOP);
            linearLayout.addView(relativeLayout);

            TextView caretTV = new TextView(activity);
            caretTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ss_list_caret_text_size));
            caretTV.setText(">");

            RelativeLayout.LayoutParams caretParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            caretParams.setMargins(0,
                                   0,
                                   activity.getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin),
                                   0);

            relativeLayout.addView(caretTV, caretParams);

            // The listener sits on the row root, so handleClick receives the root, which is why
            // its tests compare against the value view's grandparent.
            linearLayout.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    handleClick(view);
                                }
                            }
                    );
        }

        return valueTV;
    }

    /**
     * Ignores convertView and isExpanded: each header is built once and the same view comes back
     * on every call. Returns null for a position outside 0 to 4.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View groupView = null;

        if(groupPosition == NAMES_GROUP)
        {
            if(namesTV == null)
                namesTV = createGroupTextView(R.string.names);
            groupView = (View)namesTV.getParent();
        }
        else
        if(groupPosition == OFFSET_GROUP)
        {
            if(offsetPositionTV == null)
                offsetPositionTV = createGroupTextView(R.string.offset_position);
            groupView = (View)offsetPositionTV.getParent();
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            if(hprCorrectionTV == null)
                hprCorrectionTV = createGroupTextView(R.string.hpr_correction);
            groupView = (View)hprCorrectionTV.getParent();
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            if(loggingTV == null)
                loggingTV = createGroupTextView(R.string.logging);
            groupView = (View)loggingTV.getParent();
        }
        else
        if(groupPosition == FORMAT_GROUP)
        {
            if(formatTV == null)
                formatTV = createGroupTextView(R.string.format);
            groupView = (View)formatTV.getParent();
        }

        return groupView;
    }

    /**
     * False because getGroupId and getChildId return 0 for every position, so ids cannot tell rows
     * apart.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Ignores convertView and returns the one cached row for each position, after refreshing it
     * from the model. Value rows take their text from getChild, switch rows get setChecked with
     * the model value, and gated rows are restyled. Because each row has its own fixed slot,
     * handing back the same view object each time keeps a row in its own slot.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        DataModelMgr dataModelMgr = DataModelMgr.getMgr(activity);

        if(groupPosition == NAMES_GROUP)
        {
            if(childPosition == NAME_CHILD)
            {
                if(nameTV == null)
                    nameTV = createChildTextView(R.string.name, true);
                // When getChild yields null the row keeps whatever text it showed before.
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    nameTV.setText(object.toString());
                // The value view sits in the vertical stack, which sits in the row root, so the
                // root is two levels up.
                return (View)nameTV.getParent().getParent();
            }
            else
            if(childPosition == DATA_SET_NAME_CHILD)
            {
                if(dataSetNameTV == null)
                    dataSetNameTV = createChildTextView(R.string.data_set_name, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    dataSetNameTV.setText(object.toString());
                return (View)dataSetNameTV.getParent().getParent();
            }
        }
        else
        if(groupPosition == OFFSET_GROUP)
        {
            if(childPosition == OFFSET_POSITION_CHILD)
            {
                if(offsetPositionSW == null)
                    offsetPositionSW = createSwitch(R.string.offset_position);
                // If the model differs from the shown state, setChecked fires the switch listener
                // and so runs handleClick. That writes the same value back and restyles the four
                // offset rows.
                offsetPositionSW.setChecked(dataModelMgr.getOffsetPosition());
                // Bolds this switch's label while offset position is on. Of the switch rows, only
                // this one gets a showChildAsEnabled call.
                showChildAsEnabled(groupPosition, childPosition);
                return (View)offsetPositionSW.getParent().getParent();
            }
            else
            if(childPosition == OFFSET_X_CHILD)
            {
                if(offsetXTV == null)
                    offsetXTV = createChildTextView(R.string.offset_x, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    offsetXTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)offsetXTV.getParent().getParent();
            }
            else
            if(childPosition == OFFSET_Y_CHILD)
            {
                if(offsetYTV == null)
                    offsetYTV = createChildTextView(R.string.offset_y, true);
                Object object = getChild(groupPosition, childPosition);
                showChildAsEnabled(groupPosition, childPosition);
                if(object != null)
                    offsetYTV.setText(object.toString());
                return (View)offsetYTV.getParent().getParent();
            }
            else
            if(childPosition == OFFSET_Z_CHILD)
            {
                if(offsetZTV == null)
                    offsetZTV = createChildTextView(R.string.offset_z, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    offsetZTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)offsetZTV.getParent().getParent();
            }
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            if(childPosition == HPR_CORRECTION_CHILD)
            {
                if(hprCorrectionSW == null)
                    hprCorrectionSW = createSwitch(R.string.hpr_correction);
                // This switch's label is not restyled: showChildAsEnabled has no branch for it, so
                // it keeps the bold type set when it was created.
                hprCorrectionSW.setChecked(dataModelMgr.getHPRCorrection());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)hprCorrectionSW.getParent().getParent();
            }
            else
            if(childPosition == HEADING_COR_CHILD)
            {
                if(headingCorrectionTV == null)
                    headingCorrectionTV = createChildTextView(R.string.heading_correction, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    headingCorrectionTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)headingCorrectionTV.getParent().getParent();
            }
            else
            if(childPosition == PITCH_COR_CHILD)
            {
                if(pitchCorrectionTV == null)
                    pitchCorrectionTV = createChildTextView(R.string.pitch_correction, true);
                Object object = getChild(groupPosition, childPosition);
                showChildAsEnabled(groupPosition, childPosition);
                if(object != null)
                    pitchCorrectionTV.setText(object.toString());
                return (View)pitchCorrectionTV.getParent().getParent();
            }
            else
            if(childPosition == ROLL_COR_CHILD)
            {
                if(rollCorrectionTV == null)
                    rollCorrectionTV = createChildTextView(R.string.roll_correction, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    rollCorrectionTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)rollCorrectionTV.getParent().getParent();
            }
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            // The logging switches carry no restyling of their own; only the value rows they gate
            // are restyled.
            if(childPosition == LOG_BY_FIX_CHILD)
            {
                if(logByFixSW == null)
                    logByFixSW = createSwitch(R.string.log_by_fix);
                logByFixSW.setChecked(dataModelMgr.getLogByFix());
                return (View)logByFixSW.getParent().getParent();
            }
            else
            if(childPosition == LOG_BY_FIX_INTERVAL_CHILD)
            {
                if(logByFixIntervalTV == null)
                    logByFixIntervalTV = createChildTextView(R.string.log_by_fix_interval, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    logByFixIntervalTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)logByFixIntervalTV.getParent().getParent();
            }
            else
            if(childPosition == LOG_BY_DISTANCE_CHILD)
            {
                if(logByDistanceSW == null)
                    logByDistanceSW = createSwitch(R.string.log_by_distance);
                logByDistanceSW.setChecked(dataModelMgr.getLogByDistance());
                return (View)logByDistanceSW.getParent().getParent();
            }
            else
            if(childPosition == LOG_BY_DISTANCE_INTERVAL_CHILD)
            {
                if(logByDistanceIntervalTV == null)
                    logByDistanceIntervalTV = createChildTextView(R.string.log_by_distance_interval, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    logByDistanceIntervalTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)logByDistanceIntervalTV.getParent().getParent();
            }
            else
            if(childPosition == LOG_BY_TIME_CHILD)
            {
                if(logByTimeSW == null)
                    logByTimeSW = createSwitch(R.string.log_by_time);
                logByTimeSW.setChecked(dataModelMgr.getLogByTime());
                return (View)logByTimeSW.getParent().getParent();
            }
            else
            if(childPosition == LOG_BY_TIME_INTERVAL_CHILD)
            {
                if(logByTimeIntervalTV == null)
                    logByTimeIntervalTV = createChildTextView(R.string.log_by_time_interval, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    logByTimeIntervalTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)logByTimeIntervalTV.getParent().getParent();
            }
            else
            if(childPosition == DELETE_LOG_FILES_CHILD)
            {
                if(delLogFilesSW == null)
                    delLogFilesSW = createSwitch(R.string.del_log_files);
                delLogFilesSW.setChecked(dataModelMgr.getDeleteLogFiles());
                return (View)delLogFilesSW.getParent().getParent();
            }
            else
            if(childPosition == LOG_FILE_KEEP_PERIOD_CHILD)
            {
                if(logFileKeepPeriodTV == null)
                    logFileKeepPeriodTV = createChildTextView(R.string.log_file_keep_period, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    logFileKeepPeriodTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)logFileKeepPeriodTV.getParent().getParent();
            }
            else
            if(childPosition == SEND_DATA_CHILD)
            {
                if(sendDataSW == null)
                    sendDataSW = createSwitch(R.string.send_data_via_tcp);
                sendDataSW.setChecked(dataModelMgr.getSendData());
                return (View)sendDataSW.getParent().getParent();
            }
            else
            if(childPosition == TCP_HOSTNAME_CHILD)
            {
                if(tcpHostnameTV == null)
                    tcpHostnameTV = createChildTextView(R.string.tcp_hostname, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    tcpHostnameTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)tcpHostnameTV.getParent().getParent();
            }
            else
            if(childPosition == TCP_PORT_CHILD)
            {
                if(tcpPortTV == null)
                    tcpPortTV = createChildTextView(R.string.tcp_port, true);
                Object object = getChild(groupPosition, childPosition);
                if(object != null)
                    tcpPortTV.setText(object.toString());
                showChildAsEnabled(groupPosition, childPosition);
                return (View)tcpPortTV.getParent().getParent();
            }
        }
        else
        if(groupPosition == FORMAT_GROUP)
        {
            // The one format row. Any other child position in this group falls through to the null
            // at the end.
            if(childPosition == DMS_CHILD)
            {
                if(DMSSW == null)
                    DMSSW = createSwitch(R.string.dms);
                DMSSW.setChecked(dataModelMgr.getDMS());
                return (View)DMSSW.getParent().getParent();
            }
        }

        // Reached only for positions beyond the counts that getChildrenCount reports.
        return null;
    }

    /**
     * Takes the state from the model, not from any switch, so callers must update the model first.
     * Does nothing when the row's widget has not been built yet, or for a row with no branch
     * below, such as the name rows, most switch rows and the format row; those keep the bold type
     * set at creation.
     */
    private void showChildAsEnabled(int groupPosition, int childPosition)
    {
        // Show the child's label in bold when its controlling setting is on, in normal type otherwise

        DataModelMgr dataModelMgr = DataModelMgr.getMgr(activity);

        View view = null;
        boolean enabled = false;

        if(groupPosition == OFFSET_GROUP)
        {
            if(childPosition == OFFSET_POSITION_CHILD)
            {
                if(offsetPositionSW != null)
                {
                    // For this switch row the label is child 0 of the row root, two levels above
                    // the switch. For the value rows below, it is child 0 of the stack, one level
                    // above the value view.
                    view = ((ViewGroup)offsetPositionSW.getParent().getParent()).getChildAt(0);
                    enabled = dataModelMgr.getOffsetPosition();
                }
            }
            else
            if(childPosition == OFFSET_X_CHILD)
            {
                if(offsetXTV != null)
                {
                    view = ((ViewGroup)offsetXTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getOffsetPosition();
                }
            }
            else
            if(childPosition == OFFSET_Y_CHILD)
            {
                if(offsetYTV != null)
                {
                    view = ((ViewGroup)offsetYTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getOffsetPosition();
                }
            }
            else
            if(childPosition == OFFSET_Z_CHILD)
            {
                if(offsetZTV != null)
                {
                    view = ((ViewGroup)offsetZTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getOffsetPosition();
                }
            }
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            if(childPosition == HEADING_COR_CHILD)
            {
                if(headingCorrectionTV != null)
                {
                    view = ((ViewGroup)headingCorrectionTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getHPRCorrection();
                }
            }
            else
            if(childPosition == PITCH_COR_CHILD)
            {
                if(pitchCorrectionTV != null)
                {
                    view = ((ViewGroup)pitchCorrectionTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getHPRCorrection();
                }
            }
            else
            if(childPosition == ROLL_COR_CHILD)
            {
                if(rollCorrectionTV != null)
                {
                    view = ((ViewGroup)rollCorrectionTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getHPRCorrection();
                }
            }
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            if(childPosition == LOG_BY_FIX_INTERVAL_CHILD)
            {
                if(logByFixIntervalTV != null)
                {
                    view = ((ViewGroup)logByFixIntervalTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getLogByFix();
                }
            }
            else
            if(childPosition == LOG_BY_DISTANCE_INTERVAL_CHILD)
            {
                if(logByDistanceIntervalTV != null)
                {
                    view = ((ViewGroup)logByDistanceIntervalTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getLogByDistance();
                }
            }
            else
            if(childPosition == LOG_BY_TIME_INTERVAL_CHILD)
            {
                if(logByTimeIntervalTV != null)
                {
                    view = ((ViewGroup)logByTimeIntervalTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getLogByTime();
                }
            }
            else
            if(childPosition == LOG_FILE_KEEP_PERIOD_CHILD)
            {
                if(logFileKeepPeriodTV != null)
                {
                    view = ((ViewGroup)logFileKeepPeriodTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getDeleteLogFiles();
                }
            }
            else
            if(childPosition == TCP_HOSTNAME_CHILD)
            {
                if(tcpHostnameTV != null)
                {
                    view = ((ViewGroup)tcpHostnameTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getSendData();
                }
            }
            else
            if(childPosition == TCP_PORT_CHILD)
            {
                if(tcpPortTV != null)
                {
                    view = ((ViewGroup)tcpPortTV.getParent()).getChildAt(0);
                    enabled = dataModelMgr.getSendData();
                }
            }
        }

        // When no branch matched, or the row was not built, view is still null and the method ends
        // without changing anything.
        if(view != null && view instanceof TextView)
        {
            ((TextView)view).setTypeface
                    (
                            null,
                            enabled ? Typeface.BOLD : Typeface.NORMAL
                    );
        }
    }

    /**
     * Every child gets id 0, which works only because hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    /**
     * Each count must match the child constants of its group: 2, 4, 4, 11 and 1 cover positions 0
     * up to the group's last constant. An unknown group position gets 0 children.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;

        if(groupPosition == NAMES_GROUP)
        {
            count = 2;
        }
        else
        if(groupPosition == OFFSET_GROUP)
        {
            count = 4;
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            count = 4;
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            count = 11;
        }
        else
        if(groupPosition == FORMAT_GROUP)
        {
            count = 1;
        }

        return count;
    }

    /**
     * Groups carry no data object; headers take their text from string resources in getGroupView.
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return null;
    }

    @Override
    public int getGroupCount()
    {
        return NR_OF_GROUPS;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    /**
     * Returns the model value shown under a value row's label, in whatever type the model getter
     * returns; getChildView turns it into text with toString. Switch rows and unknown positions
     * yield null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        DataModelMgr dataModelMgr = DataModelMgr.getMgr(activity);

        if(groupPosition == NAMES_GROUP)
        {
            if(childPosition == NAME_CHILD)
                return dataModelMgr.getName();
            else
            if(childPosition == DATA_SET_NAME_CHILD)
                return dataModelMgr.getDataSetName();
        }
        else
        if(groupPosition == OFFSET_GROUP)
        {
            if(childPosition == OFFSET_X_CHILD)
                return dataModelMgr.getOffsetX();
            else
            if(childPosition == OFFSET_Y_CHILD)
                return dataModelMgr.getOffsetY();
            else
            if(childPosition == OFFSET_Z_CHILD)
                return dataModelMgr.getOffsetZ();
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            if(childPosition == HEADING_COR_CHILD)
                return dataModelMgr.getHeadingCorrection();
            else
            if(childPosition == PITCH_COR_CHILD)
                return dataModelMgr.getPitchCorrection();
            else
            if(childPosition == ROLL_COR_CHILD)
                return dataModelMgr.getRollCorrection();
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            if(childPosition == LOG_BY_FIX_INTERVAL_CHILD)
                return dataModelMgr.getLogByFixInterval();
            else
            if(childPosition == LOG_BY_DISTANCE_INTERVAL_CHILD)
                return dataModelMgr.getLogByDistanceInterval();
            else
            if(childPosition == LOG_BY_TIME_INTERVAL_CHILD)
                return dataModelMgr.getLogByTimeInterval();
            else
            if(childPosition == LOG_FILE_KEEP_PERIOD_CHILD)
                return dataModelMgr.getLogFileKeepPeriod();
            else
            if(childPosition == TCP_HOSTNAME_CHILD)
                return dataModelMgr.getTCPHostname();
            else
            if(childPosition == TCP_PORT_CHILD)
                return dataModelMgr.getTCPPort();
        }

        return null;
    }

    /**
     * True exactly for the value rows that have a caret. Switch rows and the format row are not
     * selectable and take input only through their switches. Selectability does not depend on the
     * controlling switch; handleClick checks that gate instead.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        boolean isSelectable = false;

        if(groupPosition == NAMES_GROUP)
        {
            if(childPosition == NAME_CHILD || childPosition == DATA_SET_NAME_CHILD)
                isSelectable = true;
        }
        else
        if(groupPosition == OFFSET_GROUP)
        {
            if(childPosition == OFFSET_X_CHILD || childPosition == OFFSET_Y_CHILD || childPosition == OFFSET_Z_CHILD)
                isSelectable = true;
        }
        else
        if(groupPosition == HPR_CORRECTION_GROUP)
        {
            if(childPosition == HEADING_COR_CHILD || childPosition == PITCH_COR_CHILD || childPosition == ROLL_COR_CHILD)
                isSelectable = true;
        }
        else
        if(groupPosition == LOGGING_GROUP)
        {
            // The six logging value rows. The switches at positions 0, 2, 4, 6 and 8 stay
            // unselectable.
            if(childPosition == LOG_BY_FIX_INTERVAL_CHILD || childPosition == LOG_BY_DISTANCE_INTERVAL_CHILD || childPosition == LOG_BY_TIME_INTERVAL_CHILD ||
                    childPosition == LOG_FILE_KEEP_PERIOD_CHILD || childPosition == TCP_HOSTNAME_CHILD || childPosition == TCP_PORT_CHILD)
                isSelectable = true;
        }

        return isSelectable;
    }
}
