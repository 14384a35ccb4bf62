/*
 * Receives text messages from a Cast device on a custom namespace, parses them as JSON into a
 * Response, and drives the hosting MainActivity's UI from the result. An "error" type restores the
 * start button, shows the error text and sends an analytics event. Any other type saves the
 * selected message's makelaarId and a website type to SharedPreferences, sends a start event and
 * shows the stop-slideshow button. The context must be a MainActivity whose application is a
 * FundaChromecastApplication, since both are cast without checks.
 */
package com.dalnoren.chromecast.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalnoren.chromecast.R;
import com.dalnoren.chromecast.activity.AbstractChromeCastConnectorActivity;
import com.dalnoren.chromecast.activity.FundaChromecastApplication;
import com.dalnoren.chromecast.activity.MainActivity;
import com.dalnoren.chromecast.model.Response;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.gson.Gson;

public class ChannelManager implements Cast.MessageReceivedCallback {

  private static final String TAG = ChannelManager.class.getSimpleName();
  private final Context mContext;

  /**
   * Constructs and initializes the channel manager with the specified context.
   *
   * @param context that is hosting this channel manager
   */
  public ChannelManager(Context context) {
    mContext = context;
  }

  /**
   * Gets the namespace for this channel
   *
   * @returns namespace string
   */
  public String getNamespace() {

    // Read from resources on each call, so the stored context must stay usable for as long as the
    // channel is registered.
    return mContext.getString(R.string.namespace);
  }

  /**
   * Processes the message that is received on the specified channel
   */
  @Override
  public void onMessageReceived
  (CastDevice castDevice, String namespace, String message) {
    if (message != null) {
      Log.d(TAG, "onMessageReceived: " + message);
      Gson gson = new Gson();
      Response response = null;
      try {
        // Malformed JSON is caught and only logged, which leaves response null so the message is
        // ignored.
        response = gson.fromJson(message, Response.class);
      } catch (Exception e) {
        Log.e(getClass().getSimpleName(), "Error Parsing JSON response(" + e.getMessage() + ")");
      }
      if (response != null) {
        // The comparison ignores case, so "ERROR" or "Error" also takes the error branch.
        if (response.getMsgType().equalsIgnoreCase("error")) {
          ((MainActivity) mContext).showStartCastingButton();
          ((MainActivity) mContext).showNoChromeCastDeviceFoundMessage(response.getParams().getErrorText(), true);
          Tracker t = ((FundaChromecastApplication) mContext.getApplicationContext()).getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
          // The event value is fixed at 0, and the label carries the receiver's error text.
          t.send(new HitBuilders.EventBuilder().setCategory("error").setAction("error").setLabel(response.getParams().getErrorText()).setValue(0).build());

        } else {
          AbstractChromeCastConnectorActivity.Message m = ((MainActivity) mContext).getSelectedMessage();
          // File name and key are the same string.
          SharedPreferences mSharedPreferences = mContext.getSharedPreferences("valid_kantoor_nummer", Context.MODE_PRIVATE);
          // With no selected message nothing is stored or tracked, but the stop-slideshow button
          // is still shown below.
          if (m != null) {
            if (m.makelaarId != null) {
              if (mSharedPreferences != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("valid_kantoor_nummer", m.makelaarId);
                // commit writes synchronously on the callback thread, and its boolean result is
                // ignored.
                editor.commit();
              }
            }
            if(m.aanbodVan   != null){
            // Example: aanbodVan "Funda" gives 0, while "other" or any other non-null value gives
            // 1.
            Integer websiteType = m.aanbodVan.equalsIgnoreCase("funda") ? 0 : 1;
            SharedPreferences mSharedPreferencesWebsite = mContext.getSharedPreferences("valid_website_type", Context.MODE_PRIVATE);
            if(websiteType != null && mSharedPreferencesWebsite !=null) {
                SharedPreferences.Editor editor = mSharedPreferencesWebsite.edit();
                editor.putInt("valid_website_type", websiteType);
                editor.commit();
              }

            Tracker t = ((FundaChromecastApplication) mContext.getApplicationContext()).getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
            // The value is the website type, so start events can be split into 0 and 1.
            t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("start success").setLabel(m.makelaarId).setValue(websiteType).build());
            }
          }

          ((MainActivity) mContext).showStopSlideShowButton();
        }
      }
    }
  }
}
