/*
 * Holds one beacon transmitter together with the beacon it advertises, its on and off periods, a
 * start time and a mutable running flag. getOnPeriod and getOffPeriod unbox to long, so onPeriod
 * and offPeriod must be non-null. startTime is returned as a Long and may stay null.
 */
package net.pelvevik.androidcolocator.observer.radius;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

public class TransmitterWrapper {
    private final BeaconTransmitter transmitter;
    private final Beacon beacon;
    private final Long onPeriod;
    private final Long offPeriod;
    private final Long startTime;

    /**
     * Starts false and changes only through setRunning. This class never starts or stops the
     * transmitter itself.
     */
    private boolean running = false;

    public TransmitterWrapper(BeaconTransmitter transmitter, Beacon beacon, Long onPeriod, Long offPeriod, Long startTime) {
        this.transmitter = transmitter;
        this.beacon = beacon;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
    }

    public BeaconTransmitter getTransmitter() {
        return transmitter;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public long getOnPeriod() {
        return onPeriod;
    }

    public long getOffPeriod() {
        return offPeriod;
    }

    public Long getStartTime() {
        return startTime;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
