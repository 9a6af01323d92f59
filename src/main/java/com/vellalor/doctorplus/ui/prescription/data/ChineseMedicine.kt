package com.vellalor.doctorplus.ui.prescription.data

import android.os.Parcel
import android.os.Parcelable

/**
 * 中药
 */
data class ChineseMedicine(
    val goodsId: String,
    val goodsName: String,
    val goodsMomId: String,
    val specs: String,       //规格
    val unit: String,        //单位
    var num: Int,            //数量
    var zyRemark: String?    //备注
) : Parcelable {
    /**
     * Built from a template or recreated prescription's goods: code, name and mom become goodsId,
     * goodsName and goodsMomId, useCount becomes num.
     */
    constructor(
        code: String,
        name: String,
        specs: String,
        unit: String,
        useCount: Int,
        zyRemark: String?,
        mom: String
    ) : this(code, name, mom, specs, unit, useCount, zyRemark)

    /**
     * Reads must follow writeToParcel field for field in the same order; any mismatch shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(goodsName)
        parcel.writeString(goodsMomId)
        parcel.writeString(specs)
        parcel.writeString(unit)
        parcel.writeInt(num)
        parcel.writeString(zyRemark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChineseMedicine> {
            override fun createFromParcel(parcel: Parcel): ChineseMedicine {
                return ChineseMedicine(parcel)
            }

            override fun newArray(size: Int): Array<ChineseMedicine?> {
                return arrayOfNulls(size)
            }
        }
    }
}
