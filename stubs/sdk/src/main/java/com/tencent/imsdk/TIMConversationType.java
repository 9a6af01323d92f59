/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMConversationType, the
 * kind of a conversation. */
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
