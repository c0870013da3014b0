/*
 * Implements RemoteCallback by forwarding each of its six methods, with arguments and return
 * values unchanged, to VoipCallService.instance.remoteCallback. Both references are read on every
 * call, so both must be set before any method here runs.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.voip.AndroidVideoCaptureDevice;

import java.util.List;

final class VoipCallServiceProxy extends RemoteCallback.Stub {
	@Override
	public final int queryRemoteInt3(int first, int second, int third) throws RemoteException {
		return VoipCallService.instance.remoteCallback.queryRemoteInt3(first, second, third);
	}

	@Override
	public final int getRemoteInt() throws RemoteException {
		return VoipCallService.instance.remoteCallback.getRemoteInt();
	}

	@Override
	public final void setRemoteIntProxy(int value) throws RemoteException {
		VoipCallService.instance.remoteCallback.setRemoteIntProxy(value);
	}

	@Override
	public final boolean queryRemoteBool(int id, long width, String session, List<AndroidVideoCaptureDevice> devList) throws RemoteException {
		// The second argument is passed through as given; VoipCallService.queryBool supplies its
		// sessionId in this position.
		return VoipCallService.instance.remoteCallback.queryRemoteBool(id, width, session, devList);
	}
	@Override
	public final void releaseRemoteProxy() throws RemoteException {
		VoipCallService.instance.remoteCallback.releaseRemoteProxy();
	}

	@Override
	public final void stopRemoteProxy() throws RemoteException {
		VoipCallService.instance.remoteCallback.stopRemoteProxy();
	}

}
