/*
 * A switch row holding an on/off state plus two fixed-capacity lists of other rows: rows whose
 * enabled flag is set from this switch, and rows in its exclusive set. The capacities are fixed in
 * the constructor.
 */
package com.jalleza.gpsattitude;

class SettingsSwitchChild extends SettingsChild {

    boolean state = false;

    SettingsChild[] enableSiblings = null;
    int numEnableSiblings = 0;
    int maxNumEnableSiblings = 0;

    SettingsChild[] radioSiblings = null;
    int numRadioSiblings = 0;
    int maxNumRadioSiblings = 0;



    SettingsSwitchChild(String name, int childId, boolean state, int maxSiblings, int maxRadioSiblings) {

        super(name, childId);

        this.state = state;

        // A capacity of zero or less leaves the array null with a max of 0, so any add then throws
        // IndexOutOfBoundsException.
        if (maxSiblings > 0) {

            enableSiblings = new SettingsChild[maxSiblings];
            maxNumEnableSiblings = maxSiblings;
        }

        if (maxRadioSiblings > 0) {

            radioSiblings = new SettingsChild[maxRadioSiblings];
            maxNumRadioSiblings = maxRadioSiblings;
        }
    }

    void addEnableSibling(SettingsChild sibling) {

        if (numEnableSiblings >= maxNumEnableSiblings) {

            throw new IndexOutOfBoundsException("enableSiblings array not large enough.");
        }

        enableSiblings[numEnableSiblings] = sibling;
        numEnableSiblings++;

        // Copies the switch's state only at registration; nothing in this class updates siblings
        // later.
        sibling.enabled = this.state;
    }

    void addRadioSibling(SettingsChild sibling) {

        if (numRadioSiblings >= maxNumRadioSiblings) {

            throw new IndexOutOfBoundsException("radioSiblings array not large enough.");
        }

        radioSiblings[numRadioSiblings] = sibling;
        numRadioSiblings++;
    }
}
