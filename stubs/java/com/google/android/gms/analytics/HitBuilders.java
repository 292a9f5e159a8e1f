// Stand-in for Google Play services analytics (not served by the registries here): builds hits as
// maps of the measurement parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> mParams = new HashMap<String, String>();

        HitBuilder(String type) {
            mParams.put("&t", type);
        }

        /**
         * Here set is package-private and takes any object, converting it with String.valueOf,
         * while the library's set is public and takes a String value.
         */
        @SuppressWarnings("unchecked")
        T set(String key, Object value) {
            mParams.put(key, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
        public EventBuilder setValue(long value) { return set("&ev", value); }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() { super("timing"); }
        public TimingBuilder setCategory(String category) { return set("&utc", category); }
        public TimingBuilder setValue(long millis) { return set("&utt", millis); }
        public TimingBuilder setVariable(String variable) { return set("&utv", variable); }
        public TimingBuilder setLabel(String label) { return set("&utl", label); }
    }
}
