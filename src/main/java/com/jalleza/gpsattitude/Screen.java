package com.jalleza.gpsattitude;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. It tells AndroidUtils which screen runs now, counts the started
 * screens so that the app is suspended when none is left, and cleans up the app on exit.
 */
public class Screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen that comes back to the front is the current activity again.
        AndroidUtils.getInstance().setActivity(this);
        AndroidUtils.getInstance().incNumActivities();
    }

    @Override
    protected void onStop() {
        AndroidUtils.getInstance().decNumActivities();
        super.onStop();
    }

    void exitApp() {
        AndroidUtils.getInstance().appCleanup();
    }
}
