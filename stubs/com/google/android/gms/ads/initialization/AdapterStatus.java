// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization.AdapterStatus), written for
// this project.
package com.google.android.gms.ads.initialization;

/** How far one adapter got with its initialization. */
public final class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State initializationState;
    private final String description;
    private final int latency;

    public AdapterStatus(State initializationState, String description, int latency) {
        this.initializationState = initializationState;
        this.description = description;
        this.latency = latency;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public String getDescription() {
        return description;
    }

    /** Milliseconds the initialization took. */
    public int getLatency() {
        return latency;
    }
}
