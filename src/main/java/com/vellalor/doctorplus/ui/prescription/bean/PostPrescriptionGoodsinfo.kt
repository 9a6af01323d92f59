package com.vellalor.doctorplus.ui.prescription.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 开处方时提交的一条药品信息
 */
data class PostPrescriptionGoodsinfo(
    val antiComm: String?,      //临床备注
    val code: String?,          //药品编码
    val days: Int?,             //天数
    val frequencyId: String?,   //频率id
    val frequencyRemark: String?, //频率
    val frequencyName: String?, //频率用法
    val number: Int?,           //数量
    val perNumber: Int?,        //每次剂量
    val perUnit: String?,       //每次剂量单位
    val rxZyName: String?,
    val rxZyNumber: Int?,       //中药剂数
    val usageId: String?,       //用法id
    val usageName: String?,     //用法
    val specification: String,  //规格
    val name: String,           //药品名
    val zyRemark: String = ""   //中药备注
) : Parcelable {
    /**
     * Reads must follow writeToParcel field for field in the same order; any mismatch shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(antiComm)
        parcel.writeString(code)
        // writeValue is used for the Int fields because they may be null.
        parcel.writeValue(days)
        parcel.writeString(frequencyId)
        parcel.writeString(frequencyRemark)
        parcel.writeString(frequencyName)
        parcel.writeValue(number)
        parcel.writeValue(perNumber)
        parcel.writeString(perUnit)
        parcel.writeString(rxZyName)
        parcel.writeValue(rxZyNumber)
        parcel.writeString(usageId)
        parcel.writeString(usageName)
        parcel.writeString(specification)
        parcel.writeString(name)
        parcel.writeString(zyRemark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostPrescriptionGoodsinfo> {
            override fun createFromParcel(parcel: Parcel): PostPrescriptionGoodsinfo {
                return PostPrescriptionGoodsinfo(parcel)
            }

            override fun newArray(size: Int): Array<PostPrescriptionGoodsinfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
