/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMGroupEventListener,
 * told of group tips (the stand-in has no groups, so it is never called). */
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
