/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMMessageReceiptListener,
 * told when a peer has read the messages sent to it (only with read receipts enabled). */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> receipts);
}
