/*
 * Publishes the bound BLeService into BluetoothLeUtils and initialises it, and clears that
 * reference when the service connection is lost.
 */
package com.zendatro.bleutil;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LeServiceConnection implements ServiceConnection {

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		
		BluetoothLeUtils.bleService = ((BLeService.LocalBinder) ibinder).service;

		// If initialize fails, the reference stays set but the adapter is null, so the service's
		// operations return early.
		if (!BluetoothLeUtils.bleService.initialize()) {
			return;
		}

	}

	public final void onServiceDisconnected(ComponentName componentname) {
		
		BluetoothLeUtils.bleService = null;
	}
}
