package com.jalleza.gpsattitude;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Expandable list behind the settings screen; it remembers the last expanded group across visits.
 */
public class SettingsView extends ExpandableListView {

    SettingsAdapter listAdapter = null;


    SettingsView(Activity activity, int settingsType) {

        super(activity);

        this.setVerticalScrollBarEnabled(false);
        this.setScrollbarFadingEnabled(false);

        // Don't draw a divider between group and child views, just let the backgrounds change.
        this.setChildDivider(this.getResources().getDrawable(R.color.transparent));

        // settingsType is handed straight to the adapter.
        listAdapter = new SettingsAdapter(activity, settingsType);

        this.setAdapter(listAdapter);

        ExpandableListView.OnGroupClickListener groupClicker = new ExpandableListView.OnGroupClickListener() {

            @Override // ExpandableListView.OnGroupClickListener
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Runs before the list's own toggle, so a collapsed group here means the click is
                // about to expand it.
                if (!isGroupExpanded(groupPosition)) {

                    // We are about to expand a group, so just remember it.
                    SettingsAdapter.lastExpandedGroup = groupPosition;
                }

                else {

                    // We are about to collapse a group, which still counts as expanded here.

                    int numGroups = listAdapter.getGroupCount();
                    int numOpenGroups = 0;

                    for (int i = 0; i < numGroups; i++) {

                        if (i != groupPosition && isGroupExpanded(i)) numOpenGroups++;
                    }

                    if (numOpenGroups == 0) SettingsAdapter.lastExpandedGroup = -1;
                }

              // Return false to get the default behaviour.
              return false;
            }
        };

        this.setOnGroupClickListener(groupClicker);
    }

    /**
     * Not an Activity callback; SettingsScreen calls it from its own onStart.
     */
    protected void onStart() {

        // lastExpandedGroup is static and shared by all instances, so a fresh view still reopens
        // the group used last; -1 means none.
        if (listAdapter != null) {

            // If we were exiting from a child screen, re-expand the group we came from.
            if (SettingsAdapter.lastExpandedGroup >= 0) {

                expandGroup(SettingsAdapter.lastExpandedGroup);
            }

            // Ensure all rows are up to date with any data changes made in child screens.
            refresh();
        }
    }

    /**
     * Redraws every row from the adapter's current data.
     */
    protected void refresh() {

        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }
}
