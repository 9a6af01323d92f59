/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMUserStatusListener,
 * told when the logged-in user is forced offline or the user sig expires. */
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
