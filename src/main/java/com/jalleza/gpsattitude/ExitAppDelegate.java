package com.jalleza.gpsattitude;

// Exit app delegate
// Used to perform app clean up when we exit
interface ExitAppDelegate {
    // We must implement a method for cleaning up the app
    void appCleanup();
}
