// Stand-in for the eCarX SDK's openapi.IeCarXAPI (vendor SDK, not served by any registry).
package com.ecarx.sdk.openapi;

import com.ecarx.sdk.syspolicy.ISysPolicyAPI;

public interface IeCarXAPI {
    ISysPolicyAPI getSysPolicyApi();
}
