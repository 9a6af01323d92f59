/*
 * Holds one western drug entry: fixed catalogue fields plus mutable prescribing details (usage,
 * dose, frequency, days). It is Parcelable, so it can be passed between Android components. The
 * secondary constructor rebuilds an instance from a Parcel by reading fields in the exact order
 * writeToParcel writes them, and CREATOR hands that constructor to Android's unmarshalling.
 */
package com.vellalor.doctorplus.ui.prescription.data

import android.os.Parcel
import android.os.Parcelable

data class WesternMedicine(
    val factory:String,
    val flag:Int,
    var goodsqty:Long,
    val item:String,
    val mom:String,
    val itemDescSecondary:String,
    val itemSpec:String,
    val otcFlag:Int,
    val o2oLimit:Int=-1,
    var usage:String?="",//用法
    var usageId:String?="",//用法id
    var num:Int?=0,//Prescription Goodsinfo数量
    var perNum:Float?=0f, //每次剂量
    var perUnit:String?="",   //每次剂量单位
    var antiComment:String?="",   //临床备注
    var frequency:String?="",   //频率
    var frequencyId:String?="",   //频率id
    var frequencyName:String?="", //频率用法
    var day:Int?=0//天数



):Parcelable{
    /**
     * Reads all nineteen fields in writeToParcel's order; swapping any two reads would shift every
     * later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(factory)
        parcel.writeInt(flag)
        parcel.writeLong(goodsqty)
        parcel.writeString(item)
        parcel.writeString(mom)
        parcel.writeString(itemDescSecondary)
        parcel.writeString(itemSpec)
        parcel.writeInt(otcFlag)
        // Written as a plain int, so the default -1 arrives unchanged.
        parcel.writeInt(o2oLimit)
        parcel.writeString(usage)
        parcel.writeString(usageId)
        // writeValue records a type tag and can carry null, which writeInt cannot; num, perNum and
        // day rely on this.
        parcel.writeValue(num)
        parcel.writeValue(perNum)
        parcel.writeString(perUnit)
        parcel.writeString(antiComment)
        parcel.writeString(frequency)
        parcel.writeString(frequencyId)
        parcel.writeString(frequencyName)
        parcel.writeValue(day)
    }

    /**
     * Returning 0 declares that the flattened content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WesternMedicine> {
            override fun createFromParcel(parcel: Parcel): WesternMedicine {
                return WesternMedicine(parcel)
            }

            override fun newArray(size: Int): Array<WesternMedicine?> {
                return arrayOfNulls(size)
            }
        }
    }

}
