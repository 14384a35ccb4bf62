/*
 * Base activity that finds Cast receivers, connects to one, launches the receiver app and sends it
 * one load message. MediaRouter discovery runs between onResume and onPause. During that time
 * MyMediaRouterCallback keeps mRouteInfos and mSelectedDevice current, and a three-second
 * CountDownTimer started in onCreate reports the case where nothing was found. A subclass sets
 * mSelectedDevice and the Message fields, then calls connectToReceiver, which chains connect,
 * launch, channel registration and sendCustomMessage through callbacks. Visual state is left to
 * three empty hook methods that subclasses override, and disconnectFromReceiver or onDestroy end
 * the connection.
 */
package com.dalnoren.chromecast.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.dalnoren.chromecast.R;
import com.dalnoren.chromecast.callback.ChannelManager;
import com.dalnoren.chromecast.callback.ConnectionFailedListener;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AbstractChromeCastConnectorActivity extends ActionBarActivity {
    public static final String TAG = AbstractChromeCastConnectorActivity.class.getSimpleName();

    /**
     * Carries the two values that sendCustomMessage writes into the load message; both stay null
     * until a subclass fills them before connecting.
     */
    public class Message {
        public String makelaarId;
        public String aanbodVan;
    }

    /**
     * The amount of time to wait for device discovery to complete.
     */
    protected static final long DEVICE_DISCOVERY_TIMEOUT_MSEC = 3000;

    protected MediaRouter mMediaRouter;
    protected MediaRouter.Callback mMediaRouterCallback;
    /**
     * Device passed into the Cast options; set by onRouteSelected or directly by a subclass, and
     * cleared by onRouteUnselected.
     */
    protected CastDevice mSelectedDevice;
    protected ConnectionFailedListener mConnectionFailedListener;
    protected GoogleApiClient mApiClient;
    protected Cast.Listener mCastListener;
    protected MediaRouteSelector mMediaRouteSelector;
    /**
     * Set only after a successful app launch; a non-empty value is what lets
     * disconnectFromReceiver stop the receiver app.
     */
    private String mSessionId;
    protected ArrayAdapter<String> mAdapter;
    protected AlertDialog chromecastDeviceDialog;
    /**
     * Discovered non-default routes, rebuilt on each route addition; null until the first one
     * arrives, which the discovery timer and onRouteRemoved treat the same as empty.
     */
    protected List<RouteInfo> mRouteInfos;
    /**
     * Created anew on each successful launch and registered as the message receiver for its
     * namespace; sendCustomMessage sends nothing while it is null.
     */
    protected ChannelManager funcastChannel;
    protected Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the subclass's onCreate body runs, so the subclass can fill its fields
        // right after calling super.
        message = new Message();

        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Limits discovery to Cast devices that can run the receiver app named by the app_id
        // string resource; onConnected launches the same id.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent.categoryForCast(getResources()
                                .getString(R.string.app_id))).build();
        // Only created here; it is registered in onResume and removed in onPause.
        mMediaRouterCallback = new MyMediaRouterCallback();

        /**
         * In case no ChromeCast device is found within the discovery timeout, display the message indicating that
         * no Chromecast receiver device is discovered
         */
        new CountDownTimer(DEVICE_DISCOVERY_TIMEOUT_MSEC, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2400 ms remaining logs 2.
                Log.i(TAG, "seconds remaining: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "done!");
                // Runs once, after 3000 ms; any route found before then suppresses the alert,
                // while a route lost later is handled by onRouteRemoved.
                if(mRouteInfos == null || mRouteInfos.size() == 0)
                    showNoChromeCastDeviceFoundMessage(getResources().getString(R.string.device_not_found_alert_header), false);
            }

        }.start();
    }

    /**
     * Keeps track of the cast routes that are discovered,
     * selected and removed
     */
    class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, RouteInfo route) {

            // Reads the CastDevice packed into the selected route's extras.
            mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            mSelectedDevice = null;
        }

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo info) {
            Log.d(TAG, "onRouteAdded: info=" + info);
            // Locks on the callback object while the list is replaced; a fresh list is built from
            // all routes the router reports, skipping the default route, so repeated additions
            // cannot leave duplicates.
            synchronized (this) {
                mRouteInfos = new ArrayList<RouteInfo>();
                for(RouteInfo routeInfo: router.getRoutes()) {
                    if(!routeInfo.isDefault()) {
                        mRouteInfos.add(routeInfo);
                    }
                }
            }
            // Any addition restores the start UI, even after the not-found alert was shown.
            showStartCastingButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo info) {
            Log.d(TAG, "onRouteRemoved: info=" + info);

            /**
             * if a device discovered previously gets removed, modify the contents in the path list
             */
            synchronized (this) {
                if (mRouteInfos != null && mRouteInfos.size()> 0) {
                    for (int i=0; i<mRouteInfos.size(); i++) {
                        RouteInfo routeInfo = mRouteInfos.get(i);

                        if (routeInfo.equals(info)) {
                            mRouteInfos.remove(i);
                        }

                    }
                }
            }
            // The not-found state is shown once no discovered route remains in the list.
            if (mRouteInfos == null || mRouteInfos.size() == 0)
                showNoChromeCastDeviceFoundMessage(getString(R.string.device_not_found_alert_header), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CALLBACK_FLAG_REQUEST_DISCOVERY makes the router actively scan for matching routes while
        // the activity is in the foreground.
        if (mMediaRouter != null) {
            mMediaRouter.addCallback(mMediaRouteSelector,
                    mMediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    @Override
    protected void onPause() {
        if (mMediaRouter != null) {
            // Removing the callback stops both the scan and route updates, so mRouteInfos is not
            // updated while paused.
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The connection ends with the activity; a running receiver app is left running.
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Stops the receiver app only after a launch succeeded and stored a session id, then ends the
     * connection.
     */
    public void disconnectFromReceiver() {
        // A session id exists only after a successful launch, so a connection that never launched
        // an app is just disconnected.
        if (mApiClient != null && mSessionId != null && mSessionId.length() > 0) {
            Cast.CastApi.stopApplication(mApiClient, mSessionId);
        }
        if (mApiClient != null) {
            mApiClient.disconnect();
            // Nulling the client makes a late onConnected skip the launch and makes
            // sendCustomMessage send nothing.
            mApiClient = null;
        }
    }

    /**
     * Needs mSelectedDevice set first, since it goes into the Cast options. Each call replaces the
     * listeners and GoogleApiClient, and ends the old client's connection. Flow: connect, then
     * onConnected launches the app, then on success the channel is registered and the load message
     * is sent.
     */
    protected void connectToReceiver() {
        /**
         * launch the custom receiver
         */
        try {
            if (mApiClient != null) {
                mApiClient.disconnect();
            }
            // Fires when the receiver app stops; the UI goes back to the start state.
            mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    Log.d(TAG, "application has stopped");
                    showStartCastingButton();
                }

            };

            // A new listener is made on each call and attached to the new client for connection
            // failures.
            mConnectionFailedListener = new ConnectionFailedListener(this);

            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                    .builder(mSelectedDevice, mCastListener);
            mApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnectionSuspended(int result) {
                            Log.e(TAG, "onConnectionSuspended");
                        }

                        @Override
                        public void onConnected(Bundle result) {
                            Log.d(TAG, "onConnected");

                            // disconnectFromReceiver may have nulled mApiClient between connect
                            // and this callback.
                            if (mApiClient != null) {
                                try {
                                    // The false argument asks the Cast API not to relaunch the app
                                    // if it is already running on the device, so an existing
                                    // instance is joined.
                                    PendingResult<Cast.ApplicationConnectionResult> applicationPendingResult =
                                            Cast.CastApi.launchApplication(mApiClient,
                                                    getString(R.string.app_id), false);

                                    applicationPendingResult.setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {

                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();

                                            Log.d(TAG, "ApplicationConnectionResultCallback.onResult:"
                                                    + " statusCode" + status.getStatusCode());
                                            if (status.isSuccess()) {
                                                // Stored so disconnectFromReceiver can later stop
                                                // this app session.
                                                mSessionId = result.getSessionId();
                                                funcastChannel = new ChannelManager(AbstractChromeCastConnectorActivity.this);

                                                //establish bidirectional data communication
                                                try {
                                                    // Registered before the load message is sent, so
                                                    // replies in this namespace reach funcastChannel; if
                                                    // registration throws, the message is still sent.
                                                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                                                            funcastChannel.getNamespace(),
                                                            funcastChannel);
                                                } catch (IOException e) {
                                                    Log.e(TAG, "Exception while creating channel", e);
                                                }

                                                // With makelaarId "123" and aanbodVan "abc" the text
                                                // sent is {"msgType": "load",
                                                // "params":{"makelaarId":123,"website":"abc"}}, with
                                                // makelaarId written without quotes.
                                                sendCustomMessage();
                                            } else {
                                                Log.e(TAG, "application could not launch");
                                                // A failed launch leaves the client connected and
                                                // only restores the start UI.
                                                showStartCastingButton();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e(TAG, "Failed to launch application", e);
                                }
                            }
                        }
                    })
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            mApiClient.connect();
        } catch (Exception e) {
            // Exceptions while building or connecting are only logged; no hook is called, so the
            // UI stays as the caller left it.
            Log.e(TAG, "Failed launchReceiver", e);
        }

    }

    /**
     * Sends nothing unless both a client and a registered channel exist, so a call before a
     * successful launch does nothing; send failures are only logged.
     */
    protected void sendCustomMessage() {
        String messageToSend = "{\"msgType\": \"load\", \"params\":{"
                + "\"makelaarId\":" + message.makelaarId + ",\"website\":\"" + message.aanbodVan + "\"}}";

        if (mApiClient != null && funcastChannel != null) {
            try {
                Cast.CastApi.sendMessage(mApiClient,
                        funcastChannel.getNamespace(), messageToSend)
                        .setResultCallback(
                                new ResultCallback<Status>() {

                                    @Override
                                    public void onResult(Status result) {
                                        if (!result.isSuccess()) {
                                            Log.e(TAG, "Sending message failed");
                                        }
                                    }
                                });
            } catch (Exception e) {
                Log.e(TAG, "Exception while sending message", e);
            }
        }
    }

    /**
     * hooks that derived classes override to give visual cues about device discovery and casting state
     */

    protected void showNoChromeCastDeviceFoundMessage(String messageHeader, boolean isWrongMakelaarId) {
    }

    /**
     * Called after a route is added, when the receiver app stops, and when the launch fails.
     */
    protected void showStartCastingButton() {

    }

    protected void showStopSlideShowButton() {

    }

}
