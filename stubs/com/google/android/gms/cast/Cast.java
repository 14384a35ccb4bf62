/*
 * Stand-in for Play services' Cast API, which needs the Play services app and a real Cast device:
 * each call goes to the stand-in CastDevice that the client's Cast options name. Results come later
 * on the main looper.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    /** Status code of a launch that the device can't run. */
    static final int APPLICATION_NOT_FOUND = 2004;
    /** Status code of a message that reaches no running receiver app. */
    static final int APPLICATION_NOT_RUNNING = 2005;

    public static final Object API = new Object();

    public static final CastApi CastApi = new CastApi();

    public static class CastApi {

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, boolean relaunchIfRunning) {
            CastOptions options = client.getCastOptions();
            // relaunchIfRunning is ignored and a running session is always joined; the library
            // relaunches the receiver app when the flag is true.
            String sessionId = options.castDevice.launch(applicationId, options.castListener);
            Status status = new Status(sessionId != null ? 0 : APPLICATION_NOT_FOUND);
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult(status, sessionId));
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            // Nothing is checked here; the library's call throws when the client is not connected
            // or the namespace is not valid.
            client.getCastOptions().castDevice.setChannel(namespace, callbacks);
        }

        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            boolean received = client.getCastOptions().castDevice.receive(namespace, message);
            return new PendingResult<Status>(new Status(received ? 0 : APPLICATION_NOT_RUNNING));
        }

        /**
         * Returns nothing here, while the library's stopApplication gives a PendingResult of
         * Status.
         */
        public void stopApplication(GoogleApiClient client, String sessionId) {
            client.getCastOptions().castDevice.stopApplication(sessionId);
        }
    }

    public static final class CastOptions {
        public final CastDevice castDevice;
        public final Listener castListener;

        private CastOptions(CastDevice castDevice, Listener castListener) {
            this.castDevice = castDevice;
            this.castListener = castListener;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(new CastOptions(castDevice, castListener));
        }

        public static final class Builder {
            private final CastOptions mOptions;

            private Builder(CastOptions options) {
                mOptions = options;
            }

            public CastOptions build() {
                return mOptions;
            }
        }
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static final class ApplicationConnectionResult {
        private final Status mStatus;
        private final String mSessionId;

        ApplicationConnectionResult(Status status, String sessionId) {
            mStatus = status;
            mSessionId = sessionId;
        }

        public Status getStatus() {
            return mStatus;
        }

        public String getSessionId() {
            return mSessionId;
        }
    }
}
