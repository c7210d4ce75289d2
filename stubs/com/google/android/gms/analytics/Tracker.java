// Stand-in for the analytics library's tracker: there is no analytics server, so a hit is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit);
    }
}
