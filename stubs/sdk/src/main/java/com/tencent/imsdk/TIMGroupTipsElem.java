/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMGroupTipsElem, a group
 * event notice as passed to TIMGroupEventListener. */
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {

    private final TIMGroupTipsType tipsType;

    TIMGroupTipsElem(TIMGroupTipsType tipsType) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }
}
