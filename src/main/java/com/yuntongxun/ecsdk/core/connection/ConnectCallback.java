/*
 * Callback that authenticate hands to AccountSession.login; onPrepared sets the native server
 * addresses through initNativeServer.
 */
package com.yuntongxun.ecsdk.core.connection;

import com.yuntongxun.ecsdk.core.setup.AccountSession;

final class ConnectCallback implements AccountSession.SessionCallback {


	final ConnectionManager controller;

	ConnectCallback(ConnectionManager manager) {
		controller = manager;
	}

	@Override
	public final void onPrepared() {
		ConnectionManager.initNativeServer();
	}

}
