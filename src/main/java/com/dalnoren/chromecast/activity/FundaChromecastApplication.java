/*
 * Keeps one analytics tracker per TrackerName for the whole process, made lazily by getTracker and
 * then reused. The main screen and its tests therefore share the same tracker and the hits it
 * collects.
 */
package com.dalnoren.chromecast.activity;

import android.app.Application;

import com.dalnoren.chromecast.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application class, named in the manifest. Holds one analytics Tracker per TrackerName.
 */
public class FundaChromecastApplication extends Application {

  public enum TrackerName {
    APP_TRACKER
  }

  private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

  /**
   * Makes the tracker for this name on the first call, with the tracking id from R.string.ga_trackingId.
   */
  public synchronized Tracker getTracker(TrackerName trackerId) {
    // The whole method is synchronized, so two threads cannot both find the name missing and make
    // two trackers. Every later call returns the stored instance.
    if (!mTrackers.containsKey(trackerId)) {
      mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
    }
    return mTrackers.get(trackerId);
  }
}
