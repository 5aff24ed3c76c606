package com.jalleza.gpsattitude;

// Data View delegate
// Used to handle click on a button
interface DataViewDelegate {
    /**
     * Id of the row whose button was clicked, as mapped by the data type cache.
     */
    void onClick(int id);
}
