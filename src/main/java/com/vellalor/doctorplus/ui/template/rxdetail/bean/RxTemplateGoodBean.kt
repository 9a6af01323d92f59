/*
 * Carries one medicine of a prescription template so it can travel in an Intent as a Parcelable;
 * RxTemplateDetailActivity sends a list of them this way. The Parcel constructor reads fields in
 * exactly the order and types that writeToParcel writes them. CREATOR is the hook Android uses to
 * rebuild beans, and arrays of them, from a parcel.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 处方模板中的一个药品
 */
data class RxTemplateGoodBean(
    val code: String,
    val mom: String,
    val name: String,
    val factory: String,
    val otcFlag: Int,
    val goodStock: Long,        //库存
    val number: Int,            //数量
    val specification: String,  //规格
    val antiComments: String,   //临床备注
    val days: Int,              //天数
    val frequencyId: String,
    val frequencyName: String,
    val frequencyRemark: String,
    var perNumber: Int,         //每次剂量
    val perUnit: String,        //每次剂量单位
    val usage: String,          //用法用量
    val usageId: String,
    val usageName: String,
    var unit: String,           //单位
    var zyRemark: String,       //中药备注
    val o2oLimit: Int = -1      //o2o限制数量，-1 不限
) : Parcelable {
    /**
     * Reads must match writeToParcel one for one. A field added, removed or reordered on only one
     * side shifts every later value. o2oLimit is read last and takes the written value, not its
     * default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(mom)
        parcel.writeString(name)
        parcel.writeString(factory)
        parcel.writeInt(otcFlag)
        parcel.writeLong(goodStock)
        parcel.writeInt(number)
        parcel.writeString(specification)
        parcel.writeString(antiComments)
        parcel.writeInt(days)
        parcel.writeString(frequencyId)
        parcel.writeString(frequencyName)
        parcel.writeString(frequencyRemark)
        parcel.writeInt(perNumber)
        parcel.writeString(perUnit)
        parcel.writeString(usage)
        parcel.writeString(usageId)
        parcel.writeString(usageName)
        parcel.writeString(unit)
        parcel.writeString(zyRemark)
        // o2oLimit is written explicitly, so a value of -1 (no limit) survives the trip.
        parcel.writeInt(o2oLimit)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RxTemplateGoodBean> {
            override fun createFromParcel(parcel: Parcel): RxTemplateGoodBean {
                return RxTemplateGoodBean(parcel)
            }

            override fun newArray(size: Int): Array<RxTemplateGoodBean?> {
                // Returns an array of nulls for the platform to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
