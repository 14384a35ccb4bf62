/*
 * Logs a failed Google API client connection and restores the start-casting button on the hosting
 * context, which must be a MainActivity because it is cast without a check.
 */
package com.dalnoren.chromecast.callback;

import android.content.Context;
import android.util.Log;

import com.dalnoren.chromecast.activity.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = ConnectionFailedListener.class.getSimpleName();
  private final Context mContext;


  public ConnectionFailedListener(Context context) {
    mContext = context;
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Log.e(TAG, "onConnectionFailed ");
    ((MainActivity) mContext).showStartCastingButton();

  }
}
