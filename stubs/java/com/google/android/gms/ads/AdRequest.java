/* Stand-in for Google Play services' AdRequest (not available here): a request for an ad; no ads
   are fetched with it, so the test devices named change nothing. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
