/*
 * Runnable that logs at error level and then calls ConnectionManager.autoConnect;
 * scheduleAutoConnect posts the manager's instance after a 3-second delay.
 */
package com.yuntongxun.ecsdk.core.connection;

import com.yuntongxun.ecsdk.Logger;
import com.yuntongxun.ecsdk.core.log.ECLogger;

final class AutoConnectTask implements Runnable {

	final ConnectionManager controller;

	AutoConnectTask(ConnectionManager manager) {
		controller = manager;
	}

	@Override
	public final void run() {
		Logger.e(ConnectionManager.TAG, "auto connect");
		ECLogger.error(ConnectionManager.TAG, "auto connect");
		controller.autoConnect();
	}
}
