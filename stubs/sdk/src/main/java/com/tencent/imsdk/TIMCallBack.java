/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMCallBack, the result of
 * a request without a value (called on the main thread). */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
