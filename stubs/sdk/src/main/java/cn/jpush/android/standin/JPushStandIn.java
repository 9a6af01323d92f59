/* The JPush stand-in's own helper (not part of the real SDK): the alias and tags JPushInterface
 * set, per application (keyed by the application context), and intents that make a
 * JPushMessageReceiver hear a push (pass them to its onReceive, or broadcast them to a registered
 * receiver). */
package cn.jpush.android.standin;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class JPushStandIn {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** One application's registration; written by JPushInterface. */
    public static final class State {
        public String alias;
        public final Set<String> tags = new LinkedHashSet<>();
    }

    private static final Map<Context, State> STATES = new WeakHashMap<>();

    private JPushStandIn() {
    }

    /** The state of the context's application (created on first use). */
    public static synchronized State stateOf(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        State state = STATES.get(app);
        if (state == null) {
            state = new State();
            STATES.put(app, state);
        }
        return state;
    }

    /** The alias set for the context's application, or null. */
    public static String alias(Context context) {
        return stateOf(context).alias;
    }

    /** The tags set for the context's application. */
    public static Set<String> tags(Context context) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(stateOf(context).tags));
    }

    public static synchronized void reset() {
        STATES.clear();
    }

    /** A custom message push whose extra JSON is extra. */
    public static Intent customMessageIntent(String extra) {
        return new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_EXTRA, extra);
    }

    /** A notification push. */
    public static Intent notificationIntent(int notificationId, String title, String content, String extras) {
        return new Intent(ACTION_NOTIFICATION_RECEIVED)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(EXTRA_ALERT, content)
                .putExtra(EXTRA_EXTRA, extras);
    }
}
