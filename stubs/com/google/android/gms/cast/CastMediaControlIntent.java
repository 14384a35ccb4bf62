/*
 * Stand-in for Play services' CastMediaControlIntent: the route category of the Cast devices that
 * can run one receiver app.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    /**
     * A null id is appended here as text, unlike Play services, which throws
     * IllegalArgumentException.
     */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
