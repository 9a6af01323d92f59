/* Stand-in for the JPush SDK: JPushInterface, here only the alias and tag calls the app makes.
 * Nothing goes over the network: the alias and tags are kept per application (see
 * cn.jpush.android.standin.JPushStandIn, which a test reads them through). A null context is
 * ignored. */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.standin.JPushStandIn;

import java.util.Set;

public class JPushInterface {

    private JPushInterface() {
    }

    /**
     * sequence is ignored and nothing is reported back, while the real SDK hands it to
     * onAliasOperatorResult.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        if (context != null) {
            JPushStandIn.stateOf(context).alias = alias;
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        if (context != null) {
            JPushStandIn.stateOf(context).alias = null;
        }
    }

    /** Replaces the tags. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        if (context != null) {
            JPushStandIn.State state = JPushStandIn.stateOf(context);
            state.tags.clear();
            if (tags != null) {
                state.tags.addAll(tags);
            }
        }
    }

    public static void cleanTags(Context context, int sequence) {
        if (context != null) {
            JPushStandIn.stateOf(context).tags.clear();
        }
    }
}
