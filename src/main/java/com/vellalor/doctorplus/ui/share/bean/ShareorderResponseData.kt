/*
 * Carries a deadline, a doctor name and a QR code string as read-only values and makes them a
 * Parcelable, writing and reading the three strings in one fixed order.
 */
package com.vellalor.doctorplus.ui.share.bean

import android.os.Parcel
import android.os.Parcelable

data class ShareorderResponseData (
    val deadline: String,
    val doctorName: String,
    val qrCode: String
    ): Parcelable {
    /**
     * Reads deadline, doctorName and qrCode in the order writeToParcel writes them; swapping
     * either side would put values in the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deadline)
        dest.writeString(doctorName)
        dest.writeString(qrCode)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareorderResponseData> = object : Parcelable.Creator<ShareorderResponseData> {
            override fun createFromParcel(source: Parcel): ShareorderResponseData {
                return ShareorderResponseData(source)
            }

            override fun newArray(size: Int): Array<ShareorderResponseData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
