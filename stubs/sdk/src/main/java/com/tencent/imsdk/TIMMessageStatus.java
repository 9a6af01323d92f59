/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMMessageStatus, where a
 * message is in being sent. */
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail
}
