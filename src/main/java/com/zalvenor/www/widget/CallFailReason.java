/*
 * Turns a numeric VoIP call failure code into the string resource shown to the user, and falls
 * back to a generic failure message for any code not in the table.
 */
package com.zalvenor.www.widget;

import android.util.Log;
import android.util.SparseIntArray;

import com.zalvenor.www.R;

public class CallFailReason {
	
	
	// Maps VoIP call failure codes to user-facing message resources
	private final static SparseIntArray sReasonsMap = new SparseIntArray();
	static {
		sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
		sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
		sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
		sReasonsMap.put(175488, R.string.ec_voip_call_error);
		sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth);
		sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);
		sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call);
		sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);
		sReasonsMap.put(175707, R.string.ec_meeting_not_exist);
		sReasonsMap.put(175708, R.string.ec_meeting_pass_error);
		sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account);
	}
	
	
	/**
	 * Logs the code, then checks with indexOfKey rather than calling get directly, so an unmapped
	 * code is told apart from a stored entry. An unlisted code returns R.string.ec_voip_call_fail.
	 */
	public static int getCallFailReason(int resson) {
		
		Log.e("呼叫失败错误码---",resson+"");
		if(sReasonsMap == null || sReasonsMap.indexOfKey(resson) < 0) {
			return R.string.ec_voip_call_fail;
		}
		
		return sReasonsMap.get(resson);
	}
	
	
}
