package com.jalleza.gpsattitude;

import android.app.Activity;

/**
 * Told by AndroidUtils which activity the app is running now.
 */
interface SetActivityDelegate {
    void setActivity(Activity activity);
}
