/* Stand-in for the JPush SDK: NotificationMessage, a notification push as it arrives;
 * notificationExtras is the JSON the server attached. */
package cn.jpush.android.api;

public class NotificationMessage {

    /**
     * The real class has more fields, msgId among them.
     */
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    public NotificationMessage() {
    }

    @Override
    public String toString() {
        return "NotificationMessage{id=" + notificationId + ", title=" + notificationTitle
                + ", content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
