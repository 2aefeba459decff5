// Stand-in for the Landi communication library (com.landicorp.robert.comm.api.CommunicationManagerBase):
// the layer that meets the Bluetooth / audio-jack hardware. Here there is no radio: the readers that a
// search finds and the device that answers the commands are the SimulatedCardReader instances that the
// caller (a test or the start command) registers, with the card and PIN that it sets on them.
package com.landicorp.robert.comm.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommunicationManagerBase {

    public enum CommunicationMode {MODE_DUPLEX, MODE_MASTERSLAVE}

    public enum DeviceCommunicationChannel {BLUETOOTH, AUDIOJACK, USB}

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo info);

        void discoverComplete();
    }

    /** What the reader layer hears back from the device. */
    public interface CommunicationCallBack {
        void onSendOk();

        void receive(byte[] data);

        void onTimeout();

        void handleError(int errorCode, String errMsg);

        void onRawData(byte[] data);
    }

    private static final List<SimulatedCardReader> devices = new ArrayList<SimulatedCardReader>();
    private static volatile boolean searching;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Puts a reader in range (it is found by searches and can be opened). */
    public static synchronized void addDevice(SimulatedCardReader reader) {
        if (!devices.contains(reader)) {
            devices.add(reader);
        }
    }

    /** Takes every reader out of range: their links drop (what they keep, keys and data, stays in them). */
    public static synchronized void removeAllDevices() {
        for (SimulatedCardReader r : devices) {
            r.closeDevice();
        }
        devices.clear();
    }

    public static synchronized List<SimulatedCardReader> getDevices() {
        return new ArrayList<SimulatedCardReader>(devices);
    }

    /**
     * Reports each reader in range of an enabled channel once, then discoverComplete. The search
     * itself is immediate; the timeout only bounds it.
     */
    public static void searchDevices(final DeviceSearchListener listener, final boolean enabled, long timeout) {
        searching = true;
        final List<SimulatedCardReader> found = getDevices();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (enabled) {
                    for (SimulatedCardReader r : found) {
                        if (!searching) {
                            break;
                        }
                        listener.discoverOneDevice(r.getDeviceInfo());
                    }
                }
                searching = false;
                listener.discoverComplete();
            }
        });
    }

    public static void stopSearch() {
        searching = false;
    }

    /** The manager that reaches the given device, or null when it is out of range. */
    public static synchronized CommunicationManagerBase getInstance(DeviceInfo info) {
        if (info == null) {
            return null;
        }
        for (SimulatedCardReader r : devices) {
            if (r.getDeviceInfo().getIdentifier().equals(info.getIdentifier())) {
                return r;
            }
        }
        return null;
    }

    /** 0 when the link is up, a negative code otherwise. */
    public abstract int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode);

    public abstract void closeDevice();

    public abstract boolean isConnected();

    /** Sends one request frame; the reply (or timeout / error) comes to the callback. */
    public abstract void exchangeData(byte[] frame, long timeout, CommunicationCallBack callBack);

    public abstract void cancelExchange();
}
