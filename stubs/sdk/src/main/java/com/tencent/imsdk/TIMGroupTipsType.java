/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMGroupTipsType, the kind
 * of a group tips element. */
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join,
    Quit,
    Kick,
    SetAdmin,
    CancelAdmin,
    ModifyGroupInfo,
    ModifyMemberInfo
}
