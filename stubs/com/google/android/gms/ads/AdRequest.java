// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), written for this project.
package com.google.android.gms.ads;

import android.os.Bundle;

/** What a load sends: custom targeting and the publisher provided id (see StandInInventory.lastRequest). */
public class AdRequest {
    /** The load error code of an ad unit that has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle customTargeting;
    private final String publisherProvidedId;

    protected AdRequest(Bundle customTargeting, String publisherProvidedId) {
        this.customTargeting = customTargeting;
        this.publisherProvidedId = publisherProvidedId;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(new Bundle(), null);
        }
    }
}
