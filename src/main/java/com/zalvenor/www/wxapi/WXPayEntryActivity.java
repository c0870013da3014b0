/*
 * Receives WeChat Pay results: onCreate and onNewIntent both pass the incoming intent to an IWXAPI
 * built from appId, which calls onResp. On errCode 0 it sets MainActivity.isVisible, shows a
 * success toast and announces the result within the app package; any other code shows a failure
 * toast, and both branches finish.
 */
package com.zalvenor.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvenor.www.MainActivity;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	public static String appId = "YOUR_WECHAT_APP_ID";
	
	private IWXAPI api;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
        PreferenceUtils.getInstance(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for a reused instance; handleIntent runs again because onCreate
        // is not called.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			MainActivity.isVisible = true;
			ToastUtils.show(this, "支付成功");
			// The same package-restricted intent is broadcast and then started; if starting it
			// fails, the exception is only logged and finish still runs.
			Intent intent = new Intent("com.zalvenor.www.wxpay.RESULT");
			intent.setPackage("com.zalvenor.www");
			sendBroadcast(intent);
			try {
				startActivity(intent);
			}catch (Exception e) {
				Log.e("Exception",e.toString());
			}

			finish();
		}else {
			ToastUtils.show(this, "支付失败");
			finish();
		}
	}
    
}
