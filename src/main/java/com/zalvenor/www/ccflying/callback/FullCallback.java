/*
 * Joins parser and listener roles so one object can fill both.
 */
package com.zalvenor.www.ccflying.callback;

public interface FullCallback<T> extends ResponseParser<T>, ResponseListener<T> {
}
