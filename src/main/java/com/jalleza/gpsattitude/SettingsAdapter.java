/*
 * Holds the settings rows in three parallel lists indexed by group (titles, fixed-size row arrays
 * and fill counts), and builds a fresh view for each row from the data delegate's current values.
 * Rows must be added right after their group's addGroup call, because the add and sibling methods
 * always work on the last group opened. A switch change goes through handleSwitch, which updates
 * the model, the switch states and the enable flags of linked rows, then asks the list to rebuild.
 * A click on an enabled, editable text row records its id and group and starts its editor
 * activity. Row building and click handling call the delegate without a null check, so it must be
 * set before the list is shown.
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

import java.util.ArrayList;

/**
 * Adapter for the settings screen's expandable list. Groups and their rows are added in order by
 * SettingsScreen; a switch row can enable other rows of its group and switch its radio siblings
 * off. Values are read and stored through the data delegate by row id.
 */
class SettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so the value is kept when a new adapter is created. -1 means no group is open.
     */
    static int lastExpandedGroup = -1;

    /**
     * Set by the caller after construction; only addSwitchChild tolerates null here, and then it
     * starts the switch off.
     */
    SettingsDataDelegate dataDelegate = null;

    /**
     * Context for every view built here and the starter of the editor activities.
     */
    private Activity activity = null;

    /**
     * Parallel lists: entry g of each belongs to group g. The array is sized by addGroup, and the
     * count says how many of its slots are filled. For example, addGroup("Units", 3) followed by
     * two addTextChild calls gives an array of length 3 and a count of 2.
     */
    private ArrayList<String> groupTitles = new ArrayList<>();
    private ArrayList<SettingsChild[]> groupChildren = new ArrayList<>();
    private ArrayList<Integer> groupNumChildren = new ArrayList<>();

    /**
     * Sizes are in pixels, because createLabel applies them with COMPLEX_UNIT_PX; they stay zero
     * until the setters are called.
     */
    private float groupTextSize = 0, childTextSize = 0, caretTextSize = 0;
    private int groupXMargin = 0, groupYMargin = 0;
    private int childXMargin = 0, childYMargin = 0;
    private int caretXMargin = 0;
    private int switchLabelYMargin = 0, switchXMargin = 0, switchYMargin = 0;


    /**
     * Only the activity is kept.
     */
    SettingsAdapter(Activity activity, int settingsType) {

        this.activity = activity;
    }

    void setGroupTextDims(float size, int xMargin, int yMargin) {

        groupTextSize = size;
        groupXMargin = xMargin;
        groupYMargin = yMargin;
    }

    void setChildTextDims(float size, int xMargin, int yMargin) {

        childTextSize = size;
        childXMargin = xMargin;
        childYMargin = yMargin;
    }

    void setCaretTextDims(float size, int xMargin) {

        caretTextSize = size;
        caretXMargin = xMargin;
    }

    /**
     * The label's top and bottom margin, then the switch's right and top margins.
     */
    void setSwitchDims(int labelYMargin, int switchXMargin, int switchYMargin) {

        this.switchLabelYMargin = labelYMargin;
        this.switchXMargin = switchXMargin;
        this.switchYMargin = switchYMargin;
    }

    /**
     * Opens a new group with room for numChildren rows; the add methods below fill it.
     */
    void addGroup(String title, int numChildren) {

        groupTitles.add(title);
        groupChildren.add(new SettingsChild[numChildren]);
        groupNumChildren.add(0);
    }

    /**
     * Returns the row's index within the current group; the sibling methods take these indices.
     */
    int addTextChild(String title, int id, boolean editable, Class<?> editorActivity) {

        return addChild(new SettingsTextChild(title, id, editable, editorActivity));
    }

    /**
     * The switch starts in the state the data delegate holds for its id.
     */
    int addSwitchChild(String title, int id, int numEnableSiblings, int numRadioSiblings) {

        boolean state = dataDelegate != null && dataDelegate.getBooleanValue(id);

        return addChild(new SettingsSwitchChild(title, id, state, numEnableSiblings, numRadioSiblings));
    }

    /**
     * Both indices refer to the last group, and both rows must already be added. switchIndex must
     * name a switch row, or the cast fails.
     */
    void addSwitchEnableSibling(int switchIndex, int childIndex) {

        SettingsChild[] children = currentChildren();

        ((SettingsSwitchChild) children[switchIndex]).addEnableSibling(children[childIndex]);
    }

    /**
     * The other row must also be a switch, since handleSwitch casts each radio sibling to
     * SettingsSwitchChild.
     */
    void addSwitchRadioSibling(int switchIndex, int otherIndex) {

        SettingsChild[] children = currentChildren();

        ((SettingsSwitchChild) children[switchIndex]).addRadioSibling(children[otherIndex]);
    }

    private SettingsChild[] currentChildren() {

        return groupChildren.get(groupChildren.size() - 1);
    }

    /**
     * Writes into the next free slot of the last group. With 2 of 3 slots filled it returns 2 and
     * the count becomes 3; a fourth add would run past the array.
     */
    private int addChild(SettingsChild child) {

        int group = groupChildren.size() - 1;
        int index = groupNumChildren.get(group);

        groupChildren.get(group)[index] = child;
        groupNumChildren.set(group, index + 1);

        return index;
    }

    /**
     * Switching on first switches the radio siblings off, in the model and on screen, and only then
     * stores the new value; the rows it enables follow its state.
     */
    private void handleSwitch(SettingsSwitchChild child, boolean isChecked) {

        // Only turning a switch on touches its siblings; turning it off just stores false and
        // disables the rows it links.
        if (isChecked) {

            for (int i = 0; i < child.numRadioSiblings; i++) {

                SettingsChild sibling = child.radioSiblings[i];

                // A sibling that is already off is skipped, so its stored value and linked rows
                // stay as they are.
                if (dataDelegate.getBooleanValue(sibling.childId)) {

                    dataDelegate.setBooleanValue(sibling.childId, false);
                    setSwitchState((SettingsSwitchChild) sibling, false);
                }
            }
        }

        dataDelegate.setBooleanValue(child.childId, isChecked);
        setSwitchState(child, isChecked);

        // Rows are rebuilt from the updated model, so the siblings' switches and the linked rows'
        // greyed state show the change.
        notifyDataSetChanged();
    }

    /**
     * Sets the enabled flag of every linked row to mirror the switch. The change becomes visible
     * only when the list rebuilds its rows.
     */
    private void setSwitchState(SettingsSwitchChild child, boolean state) {

        child.state = state;

        for (int i = 0; i < child.numEnableSiblings; i++) {

            child.enableSiblings[i].enabled = state;
        }
    }

    private void handleTextClick(SettingsTextChild child, int groupPosition) {

        // Clicks on disabled or read-only rows are ignored.
        if (child.enabled && child.editable) {

            // Tells the delegate which value the editor will work on before that editor is
            // started.
            dataDelegate.setValueId(child.childId);
            // Kept in the static field so that it outlives this adapter.
            lastExpandedGroup = groupPosition;
            activity.startActivity(new Intent(activity, child.editorActivity));
        }
    }

    private TextView createLabel(String text, float size, boolean bold) {

        TextView labelTV = new TextView(activity);

        if (bold) labelTV.setTypeface(null, Typeface.BOLD);
        // getDimension already returns pixels, so the size is given in px.
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        labelTV.setText(text);

        return labelTV;
    }

    /**
     * The height is either MATCH_PARENT or WRAP_CONTENT, depending on the row type.
     */
    private LinearLayout createRow(int height) {

        LinearLayout linearLayout = new LinearLayout(activity);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // AbsListView.LayoutParams, because this layout is returned directly as a list row.
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        return linearLayout;
    }

    /**
     * Margins are in pixels.
     */
    private static LinearLayout.LayoutParams wrapParams(int left, int top, int right, int bottom) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(left, top, right, bottom);

        return params;
    }

    /**
     * The label sits at the left. A RelativeLayout fills the rest of the row, and its END gravity
     * pushes the switch to the right edge.
     */
    private View createSwitchRow(final SettingsSwitchChild child) {

        LinearLayout linearLayout = createRow(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView labelTV = createLabel(child.name, childTextSize, true);
        labelTV.setEnabled(child.enabled);
        linearLayout.addView(labelTV, wrapParams(childXMargin, switchLabelYMargin, 0, switchLabelYMargin));

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativeLayout.setHorizontalGravity(Gravity.END);
        linearLayout.addView(relativeLayout);

        Switch sw = new Switch(activity);
        RelativeLayout.LayoutParams swParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        swParams.setMargins(0, switchYMargin, switchXMargin, 0);
        relativeLayout.addView(sw, swParams);

        // Checked before the listener is set, so showing the row stores nothing.
        sw.setChecked(dataDelegate.getBooleanValue(child.childId));
        sw.setEnabled(child.enabled);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                // Reads the row's enabled flag when the change happens, not when the row was
                // built, so a change on a row that is disabled stores nothing.
                if (child.enabled) handleSwitch(child, isChecked);
            }
        });

        return linearLayout;
    }

    /**
     * A vertical column holds the label above the current value. Its weight of 1 gives it the
     * spare width, leaving the caret column only as wide as its text at the right.
     */
    private View createTextRow(final SettingsTextChild child, final int groupPosition) {

        LinearLayout linearLayout = createRow(ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout lV = new LinearLayout(activity);
        lV.setOrientation(LinearLayout.VERTICAL);
        lV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        linearLayout.addView(lV);

        // A disabled row shows its label in normal type and greyed.
        TextView labelTV = createLabel(child.name, childTextSize, child.enabled);
        labelTV.setEnabled(child.enabled);
        lV.addView(labelTV, wrapParams(childXMargin, childYMargin, 0, childYMargin));

        TextView valueTV = createLabel(dataDelegate.getStringValue(child.childId), childTextSize, false);
        valueTV.setEnabled(child.enabled);
        lV.addView(valueTV, wrapParams(childXMargin, childYMargin, 0, childYMargin));

        // Only editable rows show the ">" caret.
        if (child.editable) {

            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.setHorizontalGravity(Gravity.END);
            relativeLayout.setVerticalGravity(Gravity.TOP);
            linearLayout.addView(relativeLayout);

            TextView caretTV = createLabel(">", caretTextSize, false);
            caretTV.setEnabled(child.enabled);
            RelativeLayout.LayoutParams caretParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            caretParams.setMargins(0, 0, caretXMargin, 0);
            relativeLayout.addView(caretTV, caretParams);
        }

        linearLayout.setEnabled(child.enabled);
        // The whole row takes the click; handleTextClick decides whether it does anything.
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                handleTextClick(child, groupPosition);
            }
        });

        return linearLayout;
    }

    /**
     * Ignores isExpanded and convertView and builds a new header on each call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LinearLayout linearLayout = createRow(ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout.addView(createLabel(groupTitles.get(groupPosition), groupTextSize, true),
            wrapParams(groupXMargin, groupYMargin, 0, groupYMargin));

        return linearLayout;
    }

    /**
     * Rows are built anew on every call, from the delegate's current values.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SettingsChild child = getChild(groupPosition, childPosition);

        // Any row that is not a switch is treated as a text row.
        if (child instanceof SettingsSwitchChild) return createSwitchRow((SettingsSwitchChild) child);

        return createTextRow((SettingsTextChild) child, groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return groupNumChildren.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupTitles.get(groupPosition);
    }

    @Override
    public SettingsChild getChild(int groupPosition, int childPosition) {

        return groupChildren.get(groupPosition)[childPosition];
    }

    /**
     * Ids are plain positions. They are not stable, which hasStableIds reports.
     */
    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
