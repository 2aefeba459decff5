/*
 * Runs one Bluetooth socket connection on its own thread. run blocks reading the socket's input
 * stream and hands each chunk to a snapshot of the shared DataListener list, while write sends
 * data in chunks from the caller's thread. When a read fails, the device is marked disconnected,
 * message 2 goes to the StateHandler, and the socket is closed unless cancel already closed it.
 * cancel sets its flag before closing the socket, and the close makes the blocked read throw and
 * end the loop.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
class BridgeConnectedThread extends Thread {
    private static final String TAG = "IBridgeConnectedThread";
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BridgeDevice device;
    /**
     * Size of the write staging buffer and the largest chunk per outputStream.write call: 65,536
     * bytes.
     */
    private final static int BUFFER_SIZE = 64 * 1024;
    /**
     * Set by cancel so that onConnectionLost, running on the reader thread, does not close the
     * socket a second time.
     */
    private boolean cancelled = false;

    private BluetoothBridge.StateHandler handler;
    private ArrayList<BluetoothBridge.DataListener> listeners;

    private byte[] buffer;

    public BridgeConnectedThread(BluetoothSocket socket, BridgeDevice device,
            BluetoothBridge.StateHandler handler, ArrayList<BluetoothBridge.DataListener> listeners) {
        Log.d(TAG, "create ConnectedThread: " + device.getDeviceName());
        this.socket = socket;
        this.device = device;
        this.handler = handler;
        this.listeners = listeners;
        buffer = new byte[BUFFER_SIZE];
        // The streams start null and stay null if getInputStream or getOutputStream throws; that
        // failure is only logged.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
        cancelled = false;
    }

    public void run() {
        Log.i(TAG, "BEGIN mConnectedThread");
        // This local shadows the field, and the same 1024-byte array is reused for every read.
        // device.buffer is therefore overwritten by the next read, so listeners must copy any data
        // they keep.
        byte[] buffer = new byte[1024];
        int length;

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                length = inputStream.read(buffer);
                // The latest chunk is stored on the device before notification, and listeners
                // receive it through device.buffer and device.length.
                device.buffer = buffer;
                device.length = length;
                if (listeners != null) {
                    // Iterating a clone lets ConnectionManager add or remove listeners during a
                    // callback without disturbing this loop.
                    ArrayList<BluetoothBridge.DataListener> listenerList = (ArrayList<BluetoothBridge.DataListener>) listeners.clone();
                    int len = listenerList.size();
                    for (int i = 0; i < len; i++) {
                        BluetoothBridge.DataListener listener = listenerList.get(i);
                        // The check runs for each listener, so a device that stops receiving
                        // mid-loop skips the remaining listeners.
                        if (device.isReceiving()) {
                            listener.onData(device, device.buffer, device.length);
                        }
                    }
                }
                continue;
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                onConnectionLost(e.getMessage());
                break;
            }
        }
    }

    private void onConnectionLost(final String error) {
        if (device != null) {
            device.setConnected(false);
        }
        // Message 2 carries the device as obj and the IOException message under the exception key.
        Message msg = handler.obtainMessage(2);
        msg.obj = device;
        Bundle bundle = new Bundle();
        bundle.putString("exception", error);
        msg.setData(bundle);
        handler.sendMessage(msg);
        if (!cancelled) {
            closeSocket(socket);
        }
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     * @param length The number of bytes to write
     */
    public void write(byte[] buffer,int length) {
        try {
            BluetoothBridge.log("write data in Connections's ConnectionThread:" + length);
            int offset = 0;
            // Each pass copies at most BUFFER_SIZE bytes through the staging field; for example, a
            // length of 150,000 writes 65,536, then 65,536, then 18,928 bytes.
            while (offset < length) {
                int len = Math.min(length - offset, BUFFER_SIZE);
                System.arraycopy(buffer, offset, this.buffer, 0, len);
                outputStream.write(this.buffer, 0, len);
                offset += len;
            }
            outputStream.flush();
        } catch (IOException e) {
            // A failed write is reported as message 32 with the device and the exception text, and
            // the socket is not closed here.
            Message msg = handler.obtainMessage(32);
            msg.obj = device;
            Bundle data = new Bundle();
            data.putString("exception", e.getMessage());
            msg.setData(data);
            handler.sendMessage(msg);
            BluetoothBridge.log("Exception during write");
            Log.e(TAG, "Exception during write", e);
        }

    }

    public void cancel() {
        cancelled = true;
        closeSocket(socket);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BridgeConnectedThread)) {
            return false;
        }
        BridgeConnectedThread other = (BridgeConnectedThread) obj;
        return other.device.equals(device);
    }

    public BridgeDevice getDevice() {
        return device;
    }

    /**
     * Closes the input stream, the output stream and the socket in that order, each in its own try
     * so that one failure does not stop the rest; a null socket is ignored.
     */
    static void closeSocket(final BluetoothSocket closedSocket) {
        if (closedSocket != null) {
            InputStream in;
            try {
                in = closedSocket.getInputStream();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream out = closedSocket.getOutputStream();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                closedSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
