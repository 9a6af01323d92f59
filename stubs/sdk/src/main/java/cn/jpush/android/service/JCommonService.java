/* Stand-in for the JPush SDK: JCommonService, the service the app subclasses for the SDK to bind
 * to. The stand-in has no connection to keep, so it does nothing and cannot be bound. */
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
