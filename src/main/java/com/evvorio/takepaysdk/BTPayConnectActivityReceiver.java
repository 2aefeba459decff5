/*
 * Answers Bluetooth pairing requests by supplying a PIN chosen from the remote device's name,
 * calling hidden BluetoothDevice methods through reflection. onReceive acts only on the
 * PAIRING_REQUEST action and takes the device from the intent extra. It then passes a PIN string
 * to setPin, which converts it to bytes and invokes the device's setPin(byte[]). Each reflective
 * helper looks up a method by name on the given class and invokes it on the given device.
 */
package com.evvorio.takepaysdk;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class BTPayConnectActivityReceiver extends BroadcastReceiver {
	
	/**
	 * 取消用户输入 
	 * @param btDeviceClass
	 * @param btDevice
	 * @return
	 * @throws Exception
	 */
	static public boolean cancelPairingUserInput(Class btDeviceClass, BluetoothDevice btDevice) throws Exception {   
		
		Method createBondMethod = btDeviceClass.getMethod("cancelPairingUserInput");   
		// The invoked method's result is cast to Boolean; a different return type makes the cast
		// throw to the caller.
		return (Boolean)createBondMethod.invoke(btDevice);   
	}   
	
	/**
	 * 用于用户输入的密码 
	 * @param btClass
	 * @param btDevice
	 * @param str
	 * @return
	 * @throws Exception
	 */
    public static boolean setPin(Class btClass, BluetoothDevice btDevice,    
            String str) throws Exception {   
    	
    	// str.getBytes() encodes the PIN with the platform default charset before it is handed to
    	// setPin(byte[]).
    	Method removeBondMethod = btClass.getMethod("setPin", new Class[] { byte[].class });   
    	Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice, new Object[] { str   
    	.getBytes() });   
    	
    	return returnValue.booleanValue();   
    }
    
    private boolean createBond(Class btClass, BluetoothDevice btDevice)   
    		            throws Exception {   
    		
    		Method createBondMethod = btClass.getMethod("createBond");   
    		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);   
    		return returnValue.booleanValue();   
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {         
		     BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);            
		     
		     try {                 
		    	 if (btDevice.getName().startsWith("ZHENG")) {	    		 
					setPin(btDevice.getClass(),btDevice,"8888");
	    	 	}
		    	 
		    	 else if (btDevice.getName().startsWith("M35")) {
					// M35 设备的配对密码为设备名的后四位
					String btName = btDevice.getName();				
					// For a name such as M35-AB1234 the PIN becomes 1234; a name shorter than four
					// characters makes substring throw, which lands in the catch below.
					setPin(btDevice.getClass(),btDevice,btName.substring(btName.length()-4));
	    	 	}
		    	 
		     } catch (Exception e) {                 
		         // Lookup, invocation and name errors are only printed, so onReceive always
		         // returns normally.
		         e.printStackTrace();               
		     }          
		     
		 }
	}

}
