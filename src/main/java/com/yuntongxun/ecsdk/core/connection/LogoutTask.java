/*
 * Deferred logout that sendOneWay posts 60 seconds after a native disconnect returns 0; it runs
 * handleLogout(true), and any exception is logged instead of propagated.
 */
package com.yuntongxun.ecsdk.core.connection;

import com.yuntongxun.ecsdk.core.log.ECLogger;

final class LogoutTask implements Runnable {
	final ConnectionManager controller;

	LogoutTask(ConnectionManager manager) {
		controller = manager;
	}

	@Override
	public final void run() {
		try {
			controller.handleLogout(true);
		} catch (Exception e) {
			ECLogger.errorWithThrowable(ConnectionManager.TAG, e, "get Exception on disconnect.onLogout()");
		}
	}
}
