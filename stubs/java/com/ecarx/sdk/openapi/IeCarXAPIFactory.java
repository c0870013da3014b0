// Stand-in for the eCarX SDK's openapi.IeCarXAPIFactory (vendor SDK, not served by any registry).
// This is not an eCarX car system, so there is no API to hand out: null, which AudioUtil checks.
package com.ecarx.sdk.openapi;

import android.content.Context;

public class IeCarXAPIFactory {
    public static IeCarXAPI createECarXAPI(Context context) {
        return null;
    }
}
