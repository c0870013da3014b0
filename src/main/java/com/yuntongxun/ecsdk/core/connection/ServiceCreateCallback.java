/*
 * Callback that autoConnect hands to AccountSession.restoreLogin; onPrepared sets the native
 * server addresses through initNativeServer, as ConnectCallback does for fresh logins.
 */
package com.yuntongxun.ecsdk.core.connection;

import com.yuntongxun.ecsdk.core.setup.AccountSession;

final class ServiceCreateCallback implements AccountSession.SessionCallback {
	final ConnectionManager controller;

	ServiceCreateCallback(ConnectionManager manager) {
		controller = manager;
	}

	@Override
	public final void onPrepared() {
		ConnectionManager.initNativeServer();
	}
}
