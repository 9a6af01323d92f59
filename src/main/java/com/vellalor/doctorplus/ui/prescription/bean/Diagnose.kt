/*
 * Holds a diagnosis id and name and writes them into a Parcel so the pair can be passed between
 * Android components.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import android.os.Parcel
import android.os.Parcelable

data class Diagnose(
    var diagnoseId: String? = "",
    var diagnoseName: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Diagnose> = object : Parcelable.Creator<Diagnose> {
            override fun createFromParcel(source: Parcel): Diagnose = Diagnose(source)
            override fun newArray(size: Int): Array<Diagnose?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would mix up id and name.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(diagnoseId)
        writeString(diagnoseName)
    }

    override fun describeContents() = 0
}
