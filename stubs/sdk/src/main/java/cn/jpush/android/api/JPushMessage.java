/* Stand-in for the JPush SDK: JPushMessage, the result of an alias or tag operation as passed to
 * JPushMessageReceiver.onAliasOperatorResult / onTagOperatorResult. The stand-in does not report
 * those results (the app does nothing with them), so it never creates one. */
package cn.jpush.android.api;

/**
 * The real class carries getters such as getErrorCode and getSequence; this one has none.
 */
public class JPushMessage {

    public JPushMessage() {
    }
}
