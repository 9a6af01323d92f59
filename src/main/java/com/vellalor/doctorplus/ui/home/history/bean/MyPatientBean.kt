/*
 * Holds one patient's profile and counts, and passes it between Android components as a
 * Parcelable. writeToParcel writes the thirteen fields in declaration order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.vellalor.doctorplus.ui.home.history.bean

import android.os.Parcel
import android.os.Parcelable

data class MyPatientBean(
        val age: Int,
        val city: String,
        val headImgUrl: String,
        val id: Long,
        val name: String,
        val sex: String,
        val phone: String,
        val idCard: String,
        val consultationCount: Long,
        val prescriptionCount: Long,
        val groupsName: String,
        val nickName: String,
        val isOwner: Int
) : Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes. Moving one call shifts every later
     * field; swapping city and headImgUrl, for example, would swap their values.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readInt()
    )

    /**
     * Returns 0 because the contents hold no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(age)
        writeString(city)
        writeString(headImgUrl)
        writeLong(id)
        writeString(name)
        writeString(sex)
        writeString(phone)
        writeString(idCard)
        writeLong(consultationCount)
        writeLong(prescriptionCount)
        writeString(groupsName)
        writeString(nickName)
        writeInt(isOwner)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyPatientBean> = object : Parcelable.Creator<MyPatientBean> {
            override fun createFromParcel(source: Parcel): MyPatientBean = MyPatientBean(source)
            // Returns slots set to null, which the caller fills afterwards.
            override fun newArray(size: Int): Array<MyPatientBean?> = arrayOfNulls(size)
        }
    }
}
