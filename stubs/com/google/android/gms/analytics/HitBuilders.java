// Stand-in for the analytics library's hit builders: only the members the app calls.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Builds an event hit as a map of its fields.
     */
    public static class EventBuilder {
        /**
         * Plain key names here; the public builder uses "&ec", "&ea", "&el" and sets "&t" to
         * "event".
         */
        private final Map<String, String> fields = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }
}
