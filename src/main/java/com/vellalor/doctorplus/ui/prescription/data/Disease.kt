/*
 * Holds a disease name and icd code and lets Android pass it in a Parcel: writeToParcel writes
 * both strings, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.vellalor.doctorplus.ui.prescription.data

import android.os.Parcel
import android.os.Parcelable

/**
 * 疾病
 */
data class Disease(
    var diseaseName: String,
    var icd: String
):Parcelable{
    /**
     * Reads the strings in write order; a null string fails here with NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The name must go first to match the constructor's read order.
        dest.writeString(diseaseName)
        dest.writeString(icd)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Disease> = object : Parcelable.Creator<Disease> {
            override fun createFromParcel(source: Parcel): Disease {
                return Disease(source)
            }

            override fun newArray(size: Int): Array<Disease?> {
                return arrayOfNulls(size)
            }
        }
    }

}
