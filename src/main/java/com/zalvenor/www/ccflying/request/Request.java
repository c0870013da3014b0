/*
 * Base for runnable tasks that can be cancelled and that, through unregister, remove themselves
 * from the RequestManager list for their group key.
 */
package com.zalvenor.www.ccflying.request;

public abstract class Request implements Runnable {

    protected static final int SUCCESS_CODE = 200;
    protected static final int ERROR_CODE = -1;
    /**
     * Holds the type key rather than an address; RequestManager uses it to find the task's list.
     */
    protected String url;
    public abstract boolean isCancelled();
    public abstract boolean cancel(boolean complete);
    public abstract boolean isFinished();

    protected void unregister() {
        RequestManager.getInstance().cancel(url, this);
    }
}
