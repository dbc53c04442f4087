/*
 * Static helpers that check for BLE support, fetch the Bluetooth adapter and ask the user to turn
 * Bluetooth on. getLeAdapter is the shared path: it returns null when the device lacks the BLE
 * feature, the Bluetooth manager or an adapter, and checkIsBLE and isBLEOpen both build on it.
 */
package com.zendatro.bleutil;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

public class Tools {

	public static boolean checkIsBLE(Context context) {

		BluetoothAdapter adapter = getLeAdapter(context);

		if (adapter == null) {
			return false;
		}

		return true;

	}

	public static BluetoothAdapter getLeAdapter(Context context) {

		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {

			return null;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		if (bluetoothManager == null) {

			return null;
		}

		BluetoothAdapter btadapter = bluetoothManager.getAdapter();
		
		if (btadapter != null) {
			try		
	        {		        	      	        	        	        	
	        	Field tagField = null;
	        	    			   	            		           
	            // Tries through reflection to set the adapter class's DBG field to false. Each
	            // caught failure is ignored, so the adapter is still returned.
	            tagField = btadapter.getClass().getDeclaredField("DBG");   
	            tagField.setAccessible(true);   
	            tagField.set("DBG", false);	                  
	            
	        } catch (NoSuchFieldException nsfe) { 
	            
	        } catch (IllegalAccessException iae) { 
	        	
	        } catch (IllegalArgumentException iarge) {
	        	
	        }
		}
		
		if (btadapter == null) {

			return null;
		}

		return btadapter;
	}

	public static boolean isBluetoothOpen(Activity act, int requestCode) {

		// Uses the default adapter rather than getLeAdapter, so the BLE feature is not checked
		// here.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			return false;
		} else {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Returns false straight away. The user's answer arrives later in the activity's
				// onActivityResult under requestCode.
				act.startActivityForResult(intent, requestCode);
				return false;
			}
		}

		return true;
	}

	public static boolean isBLEOpen(Activity act, int requestCode) {

		// Assumes BLE support, since getLeAdapter returns null without it.
		if (!Tools.getLeAdapter(act).isEnabled()) {

			Intent enabler = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			
			act.startActivityForResult(enabler, requestCode);
			return false;
		}

		return true;
	}

}
