/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMMessageListener, told
 * of newly received messages. Listeners are called in the order they were added; returning true
 * stops the messages from reaching the listeners after it. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
