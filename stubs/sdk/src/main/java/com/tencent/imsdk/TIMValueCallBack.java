/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMValueCallBack, the
 * result of a request with a value (called on the main thread). */
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
