/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMMessage, a list of
 * elements plus what the SDK stamps on it when it is sent or received: sender, conversation, time,
 * id, status and read flags. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();

    // Stamped by TIMConversation.sendMessage or by the stand-in's delivery of incoming messages.
    String sender = "";
    TIMConversation conversation;
    boolean self;
    long timestamp;
    String msgId = "";
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean read;
    boolean peerReaded;

    public TIMMessage() {
    }

    /** Appends an element; 0 on success, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    /** The element at index i, or null. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    /** The identifier of the user who sent it ("" before it is sent). */
    public String getSender() {
        return sender;
    }

    /** The conversation it was sent or received in (null before that). */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Whether the logged-in user sent it. */
    public boolean isSelf() {
        return self;
    }

    /** Seconds since the epoch when it was sent or received. */
    public long timestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** For a received message: whether the logged-in user has marked it read. */
    public boolean isRead() {
        return read;
    }

    /** For a sent message: whether the peer has read it. */
    public boolean isPeerReaded() {
        return peerReaded;
    }

    @Override
    public String toString() {
        return "TIMMessage{id=" + msgId + ", sender=" + sender + ", self=" + self
                + ", time=" + timestamp + ", elements=" + elements + "}";
    }
}
