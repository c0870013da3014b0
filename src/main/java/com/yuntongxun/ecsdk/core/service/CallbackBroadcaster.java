/*
 * Implements each ListenerStub callback by handing broadcast a small action that repeats the same
 * call on a client callback. The chat service thus works with one callback object, while broadcast
 * applies each report to the client callbacks it holds.
 */
package com.yuntongxun.ecsdk.core.service;

/**
 * The chat service's own callback: each report goes to every registered client callback.
 */
final class CallbackBroadcaster extends ListenerStub {

    @Override
    public void onRecordStopped(final int serialNumber) {
        // Each action forwards the arguments unchanged and in the same order, so a client sees
        // exactly the values reported here, nulls included.
        broadcast(c -> c.onRecordStopped(serialNumber));
    }

    @Override
    public void onFileSyncResult(final int serialNumber, final boolean upload, final int offset, final int result,
                                 final String fileId, final String desc) {
        broadcast(c -> c.onFileSyncResult(serialNumber, upload, offset, result, fileId, desc));
    }

    @Override
    public void onSendStatus(final int serialNumber, final int status) {
        broadcast(c -> c.onSendStatus(serialNumber, status));
    }

    @Override
    public void onNotifyCode(final int serialNumber, final int code) {
        broadcast(c -> c.onNotifyCode(serialNumber, code));
    }

    @Override
    public void onNotifyResult(final int serialNumber, final int code, final String report) {
        broadcast(c -> c.onNotifyResult(serialNumber, code, report));
    }

    @Override
    public void onNotifyStatus(final int serialNumber, final int status) {
        broadcast(c -> c.onNotifyStatus(serialNumber, status));
    }

    @Override
    public void onNotifyData(final int serialNumber, final int code, final String report) {
        broadcast(c -> c.onNotifyData(serialNumber, code, report));
    }

    @Override
    public void onNotifyMessage(final int serialNumber, final String report) {
        broadcast(c -> c.onNotifyMessage(serialNumber, report));
    }

    @Override
    public void onControllerResult(final int serialNumber, final int cmd, final String first, final String second) {
        broadcast(c -> c.onControllerResult(serialNumber, cmd, first, second));
    }

    @Override
    public void onByteProgress(final int serialNumber, final int totalByte, final int progressByte) {
        broadcast(c -> c.onByteProgress(serialNumber, totalByte, progressByte));
    }

    @Override
    public void onIntPair(final int first, final int second) {
        // Unlike the other methods, this one passes broadcast an IntPairCallD built from this
        // broadcaster and the two values, instead of a lambda.
        broadcast(new IntPairCallD(this, first, second));
    }
}
