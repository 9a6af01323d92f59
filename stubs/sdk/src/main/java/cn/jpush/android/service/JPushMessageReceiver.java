/* Stand-in for the JPush SDK: JPushMessageReceiver, the receiver the app subclasses to hear
 * pushes. onReceive turns the intents built by cn.jpush.android.standin.JPushStandIn into
 * onMessage (custom message) and onNotifyMessageArrived (notification) calls; every callback does
 * nothing unless overridden. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.standin.JPushStandIn;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case JPushStandIn.ACTION_MESSAGE_RECEIVED: {
                CustomMessage message = new CustomMessage();
                message.extra = intent.getStringExtra(JPushStandIn.EXTRA_EXTRA);
                onMessage(context, message);
                break;
            }
            case JPushStandIn.ACTION_NOTIFICATION_RECEIVED: {
                NotificationMessage message = new NotificationMessage();
                message.notificationId = intent.getIntExtra(JPushStandIn.EXTRA_NOTIFICATION_ID, 0);
                message.notificationTitle = intent.getStringExtra(JPushStandIn.EXTRA_NOTIFICATION_TITLE);
                message.notificationContent = intent.getStringExtra(JPushStandIn.EXTRA_ALERT);
                message.notificationExtras = intent.getStringExtra(JPushStandIn.EXTRA_EXTRA);
                onNotifyMessageArrived(context, message);
                break;
            }
            default:
                break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * This stub never calls this or onTagOperatorResult, while the JPush SDK reports each alias or
     * tag operation's result here.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
