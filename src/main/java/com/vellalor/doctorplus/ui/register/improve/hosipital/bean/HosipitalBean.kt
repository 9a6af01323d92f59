/*
 * One hospital entry with an id and a nullable name, made Parcelable by hand.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital.bean

import android.os.Parcel
import android.os.Parcelable

data class HosipitalBean(val id: Long, val hospitalName: String?) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes, id then hospitalName, and changing one order
     * without the other breaks unparcelling.
     */
    constructor(source: Parcel) : this(

            source.readLong(),
            source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(hospitalName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HosipitalBean> = object : Parcelable.Creator<HosipitalBean> {
            override fun createFromParcel(source: Parcel): HosipitalBean = HosipitalBean(source)
            // newArray returns a nullable-element array of the given size, as Parcelable.Creator
            // expects.
            override fun newArray(size: Int): Array<HosipitalBean?> = arrayOfNulls(size)
        }
    }
}
