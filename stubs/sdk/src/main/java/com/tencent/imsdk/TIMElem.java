/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMElem, one element
 * (text, image, custom data, ...) of a TIMMessage. */
package com.tencent.imsdk;

public class TIMElem {

    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
