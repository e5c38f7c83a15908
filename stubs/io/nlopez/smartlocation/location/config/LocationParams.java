/* Stand-in for the smart location library (not served): interval and distance of the updates. */
package io.nlopez.smartlocation.location.config;

public final class LocationParams {

    public final long interval;
    public final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    public static final class Builder {
        private long interval;
        private float distance;

        /**
         * Ignores the accuracy, which the real library keeps in the params.
         */
        public Builder setAccuracy(LocationAccuracy accuracy) {
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(interval, distance);
        }
    }
}
