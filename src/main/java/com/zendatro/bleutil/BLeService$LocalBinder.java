package com.zendatro.bleutil;

import android.os.Binder;

/**
 * Hands the service instance to LeServiceConnection within the same process.
 */
public class BLeService$LocalBinder extends Binder {

	final BLeService service;

	public BLeService$LocalBinder(BLeService bLeService) {

		service = bLeService;
	}

}
