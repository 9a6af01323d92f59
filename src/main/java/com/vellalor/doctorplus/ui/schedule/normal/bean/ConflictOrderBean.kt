/*
 * Carries one order, identified by id, for passing between components as a Parcelable or
 * Serializable. The mutable selected flag can be toggled after creation.
 */
package com.vellalor.doctorplus.ui.schedule.normal.bean

import android.os.Parcel
import android.os.Parcelable

data class ConflictOrderBean(
    val id: Long, //订单号
    val age: String,
    val patientName: String,
    val sex: String,
    val imgUrl: String,
    val orderDate: String,
    val showTime: String,
    var selected: Boolean
) : Parcelable, java.io.Serializable {
    /**
     * Must read fields in exactly the order writeToParcel writes them: a long, six strings, then
     * an int.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(age)
        writeString(patientName)
        writeString(sex)
        writeString(imgUrl)
        writeString(orderDate)
        writeString(showTime)
        // Parcel has no boolean write here, so selected is stored as 1 or 0, and the reader treats
        // only 1 as true.
        writeInt((if (selected) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConflictOrderBean> = object : Parcelable.Creator<ConflictOrderBean> {
            override fun createFromParcel(source: Parcel): ConflictOrderBean = ConflictOrderBean(source)
            override fun newArray(size: Int): Array<ConflictOrderBean?> = arrayOfNulls(size)
        }
    }
}
