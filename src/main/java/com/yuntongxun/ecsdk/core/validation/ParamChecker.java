/*
 * Base for parameter checkers: validate skips check when target is null, so subclasses called
 * through validate always see a non-null target.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.core.ValidationException;

public abstract class ParamChecker<T> {

    public Object target;

    public ParamChecker(T target) {
        this.target = target;
    }

    public abstract void check() throws ValidationException;

    public final void validate() throws ValidationException {
        if (target == null) {
            return;
        }
        check();
    }
}
