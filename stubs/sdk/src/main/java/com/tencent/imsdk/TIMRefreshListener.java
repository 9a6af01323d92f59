/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMRefreshListener, told
 * when conversations were refreshed from the server. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
