/*
 * Unchecked storage error that carries code 0 from the byte-argument constructor and code 1 from
 * the no-argument one.
 */
package com.yuntongxun.ecsdk.core.storage;

/**
 * 存储异常
 */
public final class StorageException extends RuntimeException {
	
    public StorageException (byte doff) {
		this.code = 0;
	}
    
    public StorageException () {
        this.code = 1;
    }
    
    private final int code;
    
}
