/*
 * Tracks a BridgeConnectedThread per device and owns the listener list that every thread it
 * creates reads. connected starts a reader thread for a new socket and stores it in the pool,
 * dropping any earlier entry for the same device. It then sends message 1 to the StateHandler.
 * write and disconnect look the thread up by device, and cancelAll cancels every pooled thread and
 * empties the pool.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * manage bridge connections , it's connection pool if you like
 */
final class ConnectionManager {
    private BluetoothBridge.StateHandler handler;
    private ConnectionPool pool;
    /**
     * The same list object is handed to every thread, so additions and removals here are seen by
     * running threads on their next read.
     */
    private ArrayList<BluetoothBridge.DataListener> listeners = new ArrayList<BluetoothBridge.DataListener>();

    public ConnectionManager(BluetoothBridge.StateHandler handler) {
        this.handler = handler;
        pool = new ConnectionPool();
        pool.clear();
    }

    void addListener(BluetoothBridge.DataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<BluetoothBridge.DataListener>();
        }
        // Adding a listener twice has no effect, so each listener gets one callback per chunk.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(BluetoothBridge.DataListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    void disconnect(BridgeDevice device) {
        BridgeConnectedThread thread = pool.findConnection(device);
        BluetoothBridge.log("try to release connection:" + thread);
        if (thread == null) {
            BluetoothBridge.log("The device["
                    + device + "] may has been closed.");
            return;
        }
        // cancel closes the socket, which ends that thread's read loop and still leads to message
        // 2.
        thread.cancel();
    }

    /**
     * 非线程安全
     */
    void write(BridgeDevice device, byte[] data, int length) {
        pool.write(device, data, length);
    }

    void connected(BluetoothSocket socket, BridgeDevice device) {
        // The device is marked connected before the thread starts, so a read failure right after
        // can set it back to false.
        if (device != null) {
            device.setConnected(true);
        }
        BluetoothBridge.log("connected:" + device + "socket:" + socket);
        BridgeConnectedThread thread = new BridgeConnectedThread(socket, device, handler, listeners);
        thread.start();
        pool.add(thread);
        Message msg = handler.obtainMessage(1);
        msg.obj = device;
        handler.sendMessage(msg);
        BluetoothBridge.log("connected, after send message.");
    }

    void cancelAll() {
        pool.cancelAll();
    }

    /**
     * Connections pool
     */
    private class ConnectionPool {

        private List<BridgeConnectedThread> connections;
        /**
         * This zero-length array serves only as the monitor guarding connections.
         */
        private byte[] lock = new byte[0];

        public ConnectionPool() {
            connections = new ArrayList<BridgeConnectedThread>();
        }

        /**
         * Writes data to the connection of the given device.
         */
        public void write(BridgeDevice device, byte[] buffer, int length) {
            BluetoothBridge.log("write data in Connections:" + length);
            // A null device or buffer, or a non-positive length, is dropped silently, as is a
            // device that has no pooled connection.
            if (device == null || buffer == null || length <= 0) {
                return;
            }
            BridgeConnectedThread thread = findConnection(device);
            if (thread != null) {
                thread.write(buffer, length);
            }
        }

        /**
         * add a connection
         *
         * @param thread
         */
        public void add(BridgeConnectedThread thread) {
            // An existing thread for the same device is taken out of the list before the new one
            // is appended.
            BridgeConnectedThread exist = findConnection(thread.getDevice());
            if (exist != null) {
                synchronized (lock) {
                    connections.remove(exist);
                }
            }
            synchronized (lock) {
                connections.add(thread);
            }
        }

        /**
         * Linear search comparing with device.equals; it returns the first matching thread, or
         * null.
         */
        private BridgeConnectedThread findConnection(BridgeDevice device) {
            synchronized (lock) {
                Iterator<BridgeConnectedThread> iter = connections.iterator();
                while (iter.hasNext()) {
                    BridgeConnectedThread exist = iter.next();
                    if (device.equals(exist.getDevice())) {
                        return exist;
                    }
                }
                return null;
            }
        }

        public void clear() {
            synchronized (lock) {
                connections.clear();
            }
        }

        /**
         * Each thread is cancelled while the lock is held, and the list is cleared afterwards so
         * that no entry remains.
         */
        public void cancelAll() {
            synchronized (lock) {
                Iterator<BridgeConnectedThread> iter = connections.iterator();
                BridgeConnectedThread thread = null;
                while (iter.hasNext()) {
                    thread = iter.next();
                    if (thread != null) {
                        thread.cancel();
                    }
                }
                connections.clear();
            }
        }
    }
}
