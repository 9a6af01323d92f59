/* Stand-in for the JPush SDK: CustomMessage, a custom (pass-through) push message; extra is the
 * JSON the server attached. */
package cn.jpush.android.api;

public class CustomMessage {

    /**
     * Only extra is kept; the real class also carries message, title and messageId.
     */
    public String extra;

    public CustomMessage() {
    }

    @Override
    public String toString() {
        return "CustomMessage{extra=" + extra + "}";
    }
}
