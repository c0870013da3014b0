/*
 * Checks that an ECLiveSearchMembersConditionBuilder carries both roomId and userId; if either is
 * null, the thrown ValidationException holds 170012. Because check throws in every outcome,
 * callers must catch it and compare errorCode with 0.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveSearchMembersConditionBuilder;
import com.yuntongxun.ecsdk.core.ValidationException;

public final class LiveSearchMembersConditionChecker extends ParamChecker<ECLiveSearchMembersConditionBuilder> {

    public LiveSearchMembersConditionChecker(ECLiveSearchMembersConditionBuilder builder) {
        super(builder);
    }

    @Override
    public final void check() throws ValidationException {
        ECError error = new ECError();
        error.errorCode = 0;
        ECLiveSearchMembersConditionBuilder builder = (ECLiveSearchMembersConditionBuilder) target;
        if(builder.roomId == null || builder.userId == null) {
            error.errorCode = 170012;
        }
        // 总是抛出异常，参数合法时错误码为0
        throw new ValidationException(error);
    }
}
