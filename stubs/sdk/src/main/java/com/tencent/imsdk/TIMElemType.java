/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMElemType, the kind of a
 * message element. */
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid,
    Text,
    Image,
    Custom,
    GroupTips
}
