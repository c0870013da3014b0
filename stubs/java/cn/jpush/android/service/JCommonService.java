// Stand-in for JPush's service.JCommonService (JPush is not served by any registry): the Service the
// app extends for the SDK; there is no push connection, so it binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
