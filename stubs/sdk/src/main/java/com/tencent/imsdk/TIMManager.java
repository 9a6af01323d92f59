/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMManager, the in-memory
 * IM client. login() succeeds only with the user sig the backend stand-in issues for that
 * identifier (see com.tencent.imsdk.standin.ImStandIn.userSigFor); conversations are kept per
 * logged-in user and peer. Incoming messages, forced offline and read receipts come from the
 * stand-in's ImStandIn. Every callback and listener call is posted to the main looper, in order;
 * state (login user, conversation contents) changes at once. */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.standin.ImStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();
    private static Handler mainHandler;

    static {
        ImStandIn.install(new Backend());
    }

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private String loginUser = "";
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private long nextMsgSeq = 1;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the SDK settings; the stand-in needs nothing else to start. */
    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * Logs identifier in when userSig is the sig issued for it; then the connection listener hears
     * onConnected and callback onSuccess. Otherwise callback.onError and nobody new is logged in.
     */
    public void login(String identifier, String userSig, final TIMCallBack callback) {
        if (identifier == null || identifier.isEmpty()) {
            postError(callback, ImStandIn.ERR_INVALID_PARAMETERS, "identifier is empty");
            return;
        }
        if (userSig == null || !userSig.equals(ImStandIn.userSigFor(identifier))) {
            postError(callback, ImStandIn.ERR_USER_SIG_INVALID, "userSig is not valid for " + identifier);
            return;
        }
        loginUser = identifier;
        final TIMUserConfig config = userConfig;
        post(new Runnable() {
            @Override
            public void run() {
                if (config != null && config.connectionListener != null) {
                    config.connectionListener.onConnected();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        loginUser = "";
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** The logged-in identifier, "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The logged-in user's conversation of this type with peer; the same object every time. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String owner = loginUser;
        String key = owner + "\u0000" + type + "\u0000" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(owner, type, peer == null ? "" : peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    // ---- shared by the stand-in's classes ---------------------------------------------------

    static void post(Runnable runnable) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    static void stamp(TIMMessage msg, TIMConversation conversation, String sender, boolean self) {
        TIMManager manager = INSTANCE;
        msg.conversation = conversation;
        msg.sender = sender;
        msg.self = self;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.msgId = "standin-" + (manager.nextMsgSeq++);
        msg.status = TIMMessageStatus.SendSucc;
    }

    private static void postError(final TIMCallBack callback, final int code, final String desc) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc);
            }
        });
    }

    /** What the stand-in's ImStandIn does to this client. */
    private static final class Backend implements ImStandIn.Backend {

        private TIMManager m() {
            return INSTANCE;
        }

        private String requireLogin() {
            String user = m().loginUser;
            if (user.isEmpty()) {
                throw new IllegalStateException("nobody is logged in to the IM stand-in");
            }
            return user;
        }

        @Override
        public void deliver(String peer, final TIMMessage msg) {
            requireLogin();
            if (peer == null || peer.isEmpty()) {
                throw new IllegalArgumentException("peer is empty");
            }
            if (msg == null || msg.conversation != null) {
                throw new IllegalArgumentException("message is null or was already sent or received");
            }
            TIMConversation conversation = m().getConversation(TIMConversationType.C2C, peer);
            stamp(msg, conversation, peer, false);
            msg.read = false;
            conversation.messages.add(msg);
            post(new Runnable() {
                @Override
                public void run() {
                    List<TIMMessage> msgs = new ArrayList<>(Collections.singletonList(msg));
                    for (TIMMessageListener listener : new ArrayList<>(m().messageListeners)) {
                        if (listener.onNewMessages(msgs)) {
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void forceOffline() {
            requireLogin();
            m().loginUser = "";
            final TIMUserConfig config = m().userConfig;
            post(new Runnable() {
                @Override
                public void run() {
                    if (config != null && config.userStatusListener != null) {
                        config.userStatusListener.onForceOffline();
                    }
                }
            });
        }

        @Override
        public void userSigExpired() {
            requireLogin();
            m().loginUser = "";
            final TIMUserConfig config = m().userConfig;
            post(new Runnable() {
                @Override
                public void run() {
                    if (config != null && config.userStatusListener != null) {
                        config.userStatusListener.onUserSigExpired();
                    }
                }
            });
        }

        @Override
        public void peerRead(String peer) {
            requireLogin();
            TIMConversation conversation = m().getConversation(TIMConversationType.C2C, peer);
            for (TIMMessage message : conversation.messages) {
                if (message.self) {
                    message.peerReaded = true;
                }
            }
            final TIMUserConfig config = m().userConfig;
            if (config == null || !config.isReadReceiptEnabled() || config.messageReceiptListener == null) {
                return;
            }
            final List<TIMMessageReceipt> receipts = new ArrayList<>();
            receipts.add(new TIMMessageReceipt(conversation, System.currentTimeMillis() / 1000));
            post(new Runnable() {
                @Override
                public void run() {
                    config.messageReceiptListener.onRecvReceipt(receipts);
                }
            });
        }

        @Override
        public void reset() {
            TIMManager manager = m();
            manager.sdkConfig = null;
            manager.userConfig = null;
            manager.loginUser = "";
            manager.messageListeners.clear();
            manager.conversations.clear();
            manager.nextMsgSeq = 1;
        }
    }
}
