package com.evvorio.takepaysdk;

/** Listener that a client of the Bluetooth pay service registers for the reader's replies. */
public interface BTPayResponseListener {
}
