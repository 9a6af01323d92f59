/* The Tencent IM stand-in's own helper (not part of the real SDK): the rule by which the backend
 * stand-in issues IM user sigs, and the server side of the in-memory IM: delivering incoming
 * messages, forcing the user offline, read receipts, and resetting everything between tests.
 * Like the SDK's own callbacks, the listener calls these cause are posted to the main looper, so a
 * Robolectric test idles the main looper before looking at their effect. */
package com.tencent.imsdk.standin;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ImStandIn {

    /** Error codes the stand-in reports to TIMCallBack / TIMValueCallBack.onError. */
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_MESSAGE = 6004;
    public static final int ERR_USER_SIG_INVALID = 70003;

    /** The suffix hashed with the identifier: sig = hex(SHA-256(identifier + SIG_SUFFIX)). */
    public static final String SIG_SUFFIX = "|doctorplus-im-stand-in";

    /** The server side of the stand-in TIMManager, which installs it when its class loads. */
    public interface Backend {
        void deliver(String peer, TIMMessage msg);

        void forceOffline();

        void userSigExpired();

        void peerRead(String peer);

        void reset();
    }

    private static Backend backend;

    private ImStandIn() {
    }

    /** Called once by the stand-in TIMManager. */
    public static synchronized void install(Backend b) {
        if (backend == null) {
            backend = b;
        }
    }

    /** The user sig issued for identifier: lowercase hex SHA-256 of identifier + "|doctorplus-im-stand-in". */
    public static String userSigFor(String identifier) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((identifier + SIG_SUFFIX).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers msg as a C2C message from peer to the logged-in user: it is stamped (sender = peer,
     * not self, unread), added to the conversation with peer, and all registered
     * TIMMessageListeners get it (until one returns true). Throws if nobody is logged in.
     */
    public static void deliver(String peer, TIMMessage msg) {
        backend().deliver(peer, msg);
    }

    /** The logged-in user is kicked: logged out, and the user status listener hears onForceOffline. */
    public static void forceOffline() {
        backend().forceOffline();
    }

    /** The user sig expired: logged out, and the user status listener hears onUserSigExpired. */
    public static void userSigExpired() {
        backend().userSigExpired();
    }

    /**
     * peer has read everything the logged-in user sent it: those messages become isPeerReaded, and
     * with read receipts enabled the receipt listener gets a TIMMessageReceipt.
     */
    public static void peerRead(String peer) {
        backend().peerRead(peer);
    }

    /** Logs out and forgets the user config, listeners and all conversations. */
    public static void reset() {
        backend().reset();
    }

    /** A new message with one TIMCustomElem whose ext is this text in UTF-8 (like the server's notices). */
    public static TIMMessage customMessage(String ext) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setExt(ext.getBytes(StandardCharsets.UTF_8));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    /** A new message with one TIMTextElem. */
    public static TIMMessage textMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    private static Backend backend() {
        TIMManager.getInstance(); // loads TIMManager, which installs the backend
        return backend;
    }
}
