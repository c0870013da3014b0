/*
 * Receives screen data and video frames through the ICallService binder stub and hands them to the
 * capture objects set on it. The constructor stores the newest instance in a static field, and the
 * static helpers go through a shared proxy that reads that instance's remoteCallback on each call.
 * A VoipCallService must therefore be constructed and setRemoteCallback called before any static
 * helper runs. Video frames of LIMIT bytes or more arrive in chunks and are joined in one reused
 * buffer before being pushed.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.voip.AndroidVideoCaptureDevice;
import com.yuntongxun.ecsdk.core.voip.ScreenCaptureAndroid;
import com.yuntongxun.ecsdk.core.voip.VideoCaptureAndroid;

import java.util.List;

public class VoipCallService extends ICallService.Stub {

	private static final String TAG = ECLogger.tagFor(VoipCallService.class);
	protected static VoipCallService instance;
	/**
	 * Holds no callback of its own; it resolves instance.remoteCallback on every call, so a later
	 * setRemoteCallback or a new instance takes effect on the next call.
	 */
	private static final RemoteCallback remoteService = new VoipCallServiceProxy();

	public VoipCallService() {
		instance = this;
	}

	public static int  queryInt(int first, int second, int third) throws RemoteException {
		return remoteService.queryRemoteInt3(first, second, third);
	}

	public static void releaseRemote() throws RemoteException {
		remoteService.stopRemoteProxy();
	}
	public static void setRemoteInt(int val) throws RemoteException {
		remoteService.setRemoteIntProxy(val);
	}
	public static boolean queryBool(int id, long sessionId, String session, List<AndroidVideoCaptureDevice> devList) throws RemoteException {
		return remoteService.queryRemoteBool(id, sessionId, session, devList);
	}
	public static int queryRemoteInt() throws RemoteException {
		return remoteService.getRemoteInt();
	}
	public static void stopRemote() throws RemoteException {
		remoteService.releaseRemoteProxy();
	}

	@Override
	public final int queryPreview(long width, int code, int value) {
		return -1;
	}

	@Override
	public final void onPreviewEnd(long state) {
	}

	@Override
	public final void setRemoteCallback(RemoteCallback remoteCallback) {
		this.remoteCallback = remoteCallback;
	}

	RemoteCallback remoteCallback;

	private ScreenCaptureAndroid screenCapture;
	private VideoCaptureAndroid videoCapture;

	public final void setScreenCapture(ScreenCaptureAndroid screenCapture) {
		this.screenCapture = screenCapture;
	}

	public final void setVideoCapture(VideoCaptureAndroid videoCapture) {
		this.videoCapture = videoCapture;
	}

	@Override
	public final void transferScreenData(byte[] data, int length, int format, int mode) {
		// The field is read once into a local, so the null check and the call use the same object
		// even if setScreenCapture runs in between.
		ScreenCaptureAndroid capture = screenCapture;
		if(null != capture){
			capture.transfData(data, length, format, mode);
		}
	}

	// Frames of at least LIMIT bytes arrive in CHUNK_SIZE pieces and are reassembled in buf.
	private static final int CHUNK_SIZE = 1073741773;
	private static final int LIMIT = 2147483547;
	private byte[] buf;
	private int bufSize = 0;
	/**
	 * Counts the chunks already copied for the frame being assembled, which sets each chunk's
	 * offset; it returns to 0 whenever a frame is pushed.
	 */
	private int calutNum = 0;

	// yuv420p is true while further chunks of the same frame are still to come.
	@Override
	public final void onVideoFrame(byte[] data, int length, long uv, boolean yuv420p) {
		VideoCaptureAndroid capture = videoCapture;
		if (null != capture) {
			if (length >= LIMIT) {
				synchronized (Object.class) {
					// Gives the offset slot of the final chunk: for length = LIMIT, 2147483547 /
					// 1073741773 = 2, so the last piece lands at offset 2147483546.
					int num = length / CHUNK_SIZE;
					// The buffer survives across calls and is reallocated only when none exists
					// yet or the frame length differs from the previous one.
					if (  null == buf ||  bufSize != length) {
						buf = new byte[length];
						bufSize = length;
					}
					if (yuv420p) {
						System.arraycopy(data, 0, buf, calutNum * CHUNK_SIZE, data.length);
						calutNum++;
					} else {
						System.arraycopy(data, 0, buf, num * CHUNK_SIZE, data.length);
						calutNum = 0;
						videoCapture.pushFrame(buf, length, uv);
					}
				}
			} else {	
				// Frames below LIMIT are pushed as received, and the counter is cleared so that
				// the next chunked frame starts at offset 0.
				calutNum = 0;
				capture.pushFrame(data, length, uv);
			}
		}
	}
}
