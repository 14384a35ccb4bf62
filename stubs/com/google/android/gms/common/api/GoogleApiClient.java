/*
 * Stand-in for Play services' GoogleApiClient, which needs the Play services app. It serves the
 * Cast stand-in alone: connect() reaches the stand-in CastDevice of its Cast options, and the
 * answer comes later on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Cast.CastOptions mCastOptions;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mConnectionFailedListener;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mCastOptions = builder.mCastOptions;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mConnectionFailedListener = builder.mConnectionFailedListener;
    }

    /** Stand-in only: the Cast API's options, which name the device. */
    public Cast.CastOptions getCastOptions() {
        return mCastOptions;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCastOptions.castDevice.isSwitchedOn()) {
                mConnected = true;
                mCastOptions.castDevice.connect(1);
                mConnectionCallbacks.onConnected(null);
            } else {
                mConnectionFailedListener.onConnectionFailed(new ConnectionResult());
            }
        });
    }

    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            mCastOptions.castDevice.connect(-1);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private Cast.CastOptions mCastOptions;
        private ConnectionCallbacks mConnectionCallbacks;
        private OnConnectionFailedListener mConnectionFailedListener;

        public Builder(Context context) {
        }

        /**
         * The api argument is ignored and a later call replaces the options, whereas Play
         * services' Builder keeps every API added.
         */
        public Builder addApi(Object api, Cast.CastOptions options) {
            mCastOptions = options;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListener = listener;
            return this;
        }

        /**
         * No check that addApi was called, unlike Play services, whose build() throws when none
         * was; here connect() then fails on null options.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
