/*
 * Stand-in for Play services' analytics Tracker: it keeps and logs each hit, with the screen name
 * set last, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        // The screen goes under the plain key screen, null if never set; the library uses the &cd
        // parameter.
        hit.put("screen", mScreenName);
        mHits.add(hit);
        Log.i(TAG, mTrackingId + " " + hit);
    }

    /** Stand-in only: the hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
