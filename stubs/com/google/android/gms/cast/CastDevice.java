/*
 * Stand-in for Play services' CastDevice, and the stand-in Cast device itself, as no real one can
 * be had here: a run or a test makes one with a name, the receiver app id it can run and the office
 * numbers its receiver knows, then switches it on or off. Its receiver reads each load message and
 * answers on the message's namespace, later on the main looper.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable here, so it rides in route extras that way; the library's CastDevice is Parcelable.
 */
public class CastDevice implements Serializable {
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mApplicationId;
    private final List<String> mOfficeNumbers;
    private final MediaRouter.RouteInfo mRoute;
    private final Map<String, Cast.MessageReceivedCallback> mChannels = new HashMap<String, Cast.MessageReceivedCallback>();
    private final List<String> mReceivedMessages = new ArrayList<String>();
    private boolean mSwitchedOn;
    private int mSessions;
    private int mConnections;
    private String mSessionId;
    private Cast.Listener mListener;

    /**
     * This stub has a public constructor; the library's CastDevice comes from a route's extras
     * through getFromBundle.
     */
    public CastDevice(String name, String applicationId, String... officeNumbers) {
        mApplicationId = applicationId;
        mOfficeNumbers = Arrays.asList(officeNumbers);
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_CAST_DEVICE, this);
        mRoute = new MediaRouter.RouteInfo(name, CastMediaControlIntent.categoryForCast(applicationId), extras);
    }

    /**
     * A null bundle throws NullPointerException here, whereas the library's getFromBundle returns
     * null for it.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        return (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void switchOn() {
        mSwitchedOn = true;
        MediaRouter.getInstance(null).addRoute(mRoute);
    }

    public void switchOff() {
        stopApplication(mSessionId);
        mSwitchedOn = false;
        MediaRouter.getInstance(null).removeRoute(mRoute);
    }

    public boolean isSwitchedOn() {
        return mSwitchedOn;
    }

    /** The senders connected now. */
    public int getConnectionCount() {
        return mConnections;
    }

    /** Whether a receiver app runs now. */
    public boolean isApplicationRunning() {
        return mSessionId != null;
    }

    /** The load messages that reached the receiver, oldest first. */
    public List<String> getReceivedMessages() {
        return mReceivedMessages;
    }

    /**
     * The receiver app stops, when the sender asks or by itself (a null id stops any session): the
     * session ends and the sender's Cast.Listener hears of it.
     */
    public void stopApplication(String sessionId) {
        if (mSessionId == null || (sessionId != null && !sessionId.equals(mSessionId))) {
            return;
        }
        mSessionId = null;
        mChannels.clear();
        final Cast.Listener listener = mListener;
        post(() -> listener.onApplicationDisconnected(0));
    }

    /** A sender connects (1) or disconnects (-1). */
    public void connect(int change) {
        mConnections += change;
    }

    /** Starts the receiver app, or joins the one running; null when this device can't run it. */
    String launch(String applicationId, Cast.Listener listener) {
        if (!mSwitchedOn || !mApplicationId.equals(applicationId)) {
            return null;
        }
        if (mSessionId == null) {
            mSessionId = "session-" + (++mSessions);
        }
        mListener = listener;
        return mSessionId;
    }

    void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
        mChannels.put(namespace, callback);
    }

    /**
     * The receiver reads a load message: a known office number gets a "loaded" answer, any other
     * number an error answer. False when no receiver app runs.
     */
    boolean receive(final String namespace, String message) {
        if (mSessionId == null) {
            return false;
        }
        mReceivedMessages.add(message);
        String officeNumber = JsonParser.parseString(message).getAsJsonObject()
                .getAsJsonObject("params").get("makelaarId").getAsString();
        final JsonObject answer = new JsonObject();
        if (mOfficeNumbers.contains(officeNumber)) {
            answer.addProperty("msgType", "loaded");
        } else {
            JsonObject params = new JsonObject();
            params.addProperty("errorText", "Unknown office number " + officeNumber);
            params.addProperty("errorCode", 404);
            answer.addProperty("msgType", "error");
            answer.add("params", params);
        }
        final Cast.MessageReceivedCallback callback = mChannels.get(namespace);
        if (callback != null) {
            post(() -> callback.onMessageReceived(this, namespace, answer.toString()));
        }
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
