/*
 * Stand-in for Play services' analytics HitBuilders: each builder makes the fields of one hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder {
        protected final Map<String, String> mHit = new HashMap<String, String>();

        HitBuilder(String type) {
            mHit.put("type", type);
        }

        /**
         * Keys here are plain words such as type and category; the library's hits use parameter
         * keys such as &t and &ec.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }
    }
}
