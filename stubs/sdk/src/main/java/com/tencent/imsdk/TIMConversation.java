/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMConversation, the
 * messages the logged-in user exchanged with one peer, kept in memory (oldest first). Sending puts
 * the message into the conversation; messages delivered by the stand-in's
 * ImStandIn.deliver(peer, msg) arrive here unread. Callbacks run on the main looper. */
package com.tencent.imsdk;

import com.tencent.imsdk.standin.ImStandIn;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other user's identifier (the group id for groups). */
    public String getPeer() {
        return peer;
    }

    /**
     * Sends msg to the peer: it is stamped as sent by the logged-in user, added to this
     * conversation and given to callback.onSuccess. Fails when the owner of this conversation is
     * not logged in, or msg is empty or was already sent or received.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final int error;
        final String desc;
        if (!owner.equals(TIMManager.getInstance().getLoginUser()) || owner.isEmpty()) {
            error = ImStandIn.ERR_NOT_LOGGED_IN;
            desc = "not logged in as " + (owner.isEmpty() ? "anyone" : owner);
        } else if (msg == null || msg.getElementCount() == 0) {
            error = ImStandIn.ERR_INVALID_MESSAGE;
            desc = "message has no elements";
        } else if (msg.conversation != null) {
            error = ImStandIn.ERR_INVALID_MESSAGE;
            desc = "message was already sent or received";
        } else {
            error = 0;
            desc = null;
        }
        if (error != 0) {
            if (msg != null && msg.conversation == null) {
                msg.status = TIMMessageStatus.SendFail;
            }
            if (callback != null) {
                TIMManager.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error, desc);
                    }
                });
            }
            return;
        }
        TIMManager.stamp(msg, this, owner, true);
        msg.read = true;
        messages.add(msg);
        if (callback != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(msg);
                }
            });
        }
    }

    /**
     * History: up to count messages older than lastMsg (all the newest ones when lastMsg is null),
     * newest first, given to callback.onSuccess.
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        int end = lastMsg == null ? messages.size() : indexOf(lastMsg);
        final List<TIMMessage> result = new ArrayList<>();
        if (end < 0) {
            if (callback != null) {
                TIMManager.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ImStandIn.ERR_INVALID_PARAMETERS, "lastMsg is not in this conversation");
                    }
                });
            }
            return;
        }
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        if (callback != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        return result;
    }

    /** The newest message, or null. */
    public TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** How many received messages have not been marked read. */
    public long getUnreadMessageNum() {
        long unread = 0;
        for (TIMMessage message : messages) {
            if (!message.self && !message.read) {
                unread++;
            }
        }
        return unread;
    }

    /** Marks the received messages up to lastRead (all when null) as read. */
    public void setReadMessage(TIMMessage lastRead, final TIMCallBack callback) {
        int end = lastRead == null ? messages.size() - 1 : indexOf(lastRead);
        for (int i = 0; i <= end; i++) {
            messages.get(i).read = true;
        }
        if (callback != null) {
            final boolean found = end >= 0 || lastRead == null;
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (found) {
                        callback.onSuccess();
                    } else {
                        callback.onError(ImStandIn.ERR_INVALID_PARAMETERS, "lastRead is not in this conversation");
                    }
                }
            });
        }
    }

    String owner() {
        return owner;
    }

    private int indexOf(TIMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) == message) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "TIMConversation{" + type + ", peer=" + peer + ", messages=" + messages.size() + "}";
    }
}
