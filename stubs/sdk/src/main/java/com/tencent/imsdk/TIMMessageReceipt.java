/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMMessageReceipt, a read
 * receipt: the peer of this conversation has read what was sent up to this time. */
package com.tencent.imsdk;

public class TIMMessageReceipt {

    private final TIMConversation conversation;
    private final long timestamp;

    TIMMessageReceipt(TIMConversation conversation, long timestamp) {
        this.conversation = conversation;
        this.timestamp = timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }
}
