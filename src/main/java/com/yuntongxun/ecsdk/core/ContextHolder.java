/*
 * Abstract base that keeps the Context given at construction in a protected field for subclasses.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * Base of the engine callback handlers; holds the context they run in.
 */
public abstract class ContextHolder {

    protected Context mContext;

    public ContextHolder(Context context) {
        mContext = context;
    }
}
