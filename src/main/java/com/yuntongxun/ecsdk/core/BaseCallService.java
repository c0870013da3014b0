/*
 * Abstract base that stores the Context passed to its constructor in mContext for subclasses,
 * without a null check.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * Base of the services that talk to the engine; holds the context they run in.
 */
public abstract class BaseCallService {

    protected Context mContext;

    public BaseCallService(Context context) {
        mContext = context;
    }
}
