/*
 * Checks that an ECLiveNotifyWrapper has notifyExt set and sets error code 170012 when the wrapper
 * or notifyExt is null. As in the other checkers, the result travels only in the thrown
 * exception's code.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveNotifyWrapper;
import com.yuntongxun.ecsdk.core.ValidationException;

public final class LiveNotifyChecker extends ParamChecker<ECLiveNotifyWrapper> {

    public LiveNotifyChecker(ECLiveNotifyWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public final void check() throws ValidationException {
        ECError error = new ECError();
        error.errorCode = 0;
        ECLiveNotifyWrapper notify = (ECLiveNotifyWrapper) target;
        if(notify == null || notify.notifyExt == null) {
            error.errorCode = 170012;
        }
        // 总是抛出异常，参数合法时错误码为0
        throw new ValidationException(error);
    }
}
