/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMCustomElem, an element
 * of application-defined bytes: data, ext and a description. */
package com.tencent.imsdk;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {

    private byte[] data = new byte[0];
    private byte[] ext = new byte[0];
    private String desc = "";

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext == null ? new byte[0] : ext;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "TIMCustomElem{data=" + new String(data, StandardCharsets.UTF_8)
                + ", ext=" + new String(ext, StandardCharsets.UTF_8) + ", desc=" + desc + "}";
    }
}
