/*
 * Stand-in for MediaRouter of the mediarouter-v7 library, which no registry here serves. One per
 * process; its routes are the default route and one route per stand-in Cast device that is
 * switched on (com.google.android.gms.cast.CastDevice). Callbacks come later on the main looper.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final Map<Callback, MediaRouteSelector> mCallbacks = new HashMap<Callback, MediaRouteSelector>();
    private RouteInfo mSelectedRoute = new RouteInfo(null, null, null);

    private MediaRouter() {
        mRoutes.add(mSelectedRoute);
    }

    /**
     * The context is ignored, so the null that CastDevice passes works here; the library's
     * getInstance throws IllegalArgumentException on a null context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return mRoutes;
    }

    /**
     * Discovery: the routes that match the selector are announced to the callback, and so are the
     * ones added or removed later, until the callback is removed.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // Routes already known are announced to a new callback here; the library's addCallback
        // does not replay them through onRouteAdded.
        mCallbacks.put(callback, selector);
        for (RouteInfo route : mRoutes) {
            announce(callback, route, true);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void selectRoute(final RouteInfo route) {
        final RouteInfo previous = mSelectedRoute;
        mSelectedRoute = route;
        for (final Callback callback : mCallbacks.keySet()) {
            post(() -> {
                callback.onRouteUnselected(this, previous);
                callback.onRouteSelected(this, route);
            });
        }
    }

    /** Stand-in only: a Cast device that is switched on adds its route. */
    public void addRoute(RouteInfo route) {
        mRoutes.add(route);
        for (Callback callback : mCallbacks.keySet()) {
            announce(callback, route, true);
        }
    }

    /** Stand-in only: a Cast device that is switched off removes its route. */
    public void removeRoute(RouteInfo route) {
        mRoutes.remove(route);
        for (Callback callback : mCallbacks.keySet()) {
            announce(callback, route, false);
        }
    }

    private void announce(final Callback callback, final RouteInfo route, final boolean added) {
        // The default route has no category here, so it is never announced; the library's default
        // route carries categories of its own.
        if (route.mCategory == null || !mCallbacks.get(callback).hasControlCategory(route.mCategory)) {
            return;
        }
        post(() -> {
            if (added) {
                callback.onRouteAdded(this, route);
            } else {
                callback.onRouteRemoved(this, route);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    /** A route: the default one (the phone itself) has no control category. */
    public static class RouteInfo {
        private final String mName;
        private final String mCategory;
        private final Bundle mExtras;

        public RouteInfo(String name, String category, Bundle extras) {
            mName = name;
            mCategory = category;
            mExtras = extras;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean isDefault() {
            return mCategory == null;
        }
    }
}
