/*
 * Holds one diagnosis id and name and makes it Parcelable, so it can travel in an Intent or
 * Bundle.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail.bean

import android.os.Parcel
import android.os.Parcelable

data class DiagnoseBean(
    val diagnoseId : String,
    val diagnoseName : String
) :Parcelable {
    /**
     * Reads the two strings in the order writeToParcel writes them, id then name; a null string in
     * the parcel throws here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(diagnoseId)
        writeString(diagnoseName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiagnoseBean> = object : Parcelable.Creator<DiagnoseBean> {
            override fun createFromParcel(source: Parcel): DiagnoseBean = DiagnoseBean(source)
            override fun newArray(size: Int): Array<DiagnoseBean?> = arrayOfNulls(size)
        }
    }
}
