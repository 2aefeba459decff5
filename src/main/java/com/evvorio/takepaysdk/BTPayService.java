package com.evvorio.takepaysdk;

/** Gives the process-wide Bluetooth pay service (the reader link of this SDK). */
public class BTPayService {
    private static IBTPayService payService;

    public static synchronized IBTPayService getPayService() {
        if (payService == null) {
            payService = new BTPayServiceImpl();
        }
        return payService;
    }
}
