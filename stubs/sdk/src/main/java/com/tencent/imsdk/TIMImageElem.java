/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMImageElem, an image
 * element given by the local path of the image to send. */
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {

    private String path = "";

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "TIMImageElem{" + path + "}";
    }
}
