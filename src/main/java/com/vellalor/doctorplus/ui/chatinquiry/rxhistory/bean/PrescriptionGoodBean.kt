/*
 * Describes one prescribed drug line and makes it Parcelable so it can travel between Android
 * components. writeToParcel writes the seven fields in constructor order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two sequences must
 * stay aligned, or values land in the wrong properties.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean

import android.os.Parcel
import android.os.Parcelable

data class PrescriptionGoodBean(
        val name: String,
        val specification: String,
        val perUnit: String, //单位
        var usageAndDosage: String, //服法  服用方法及服量
        val number: Int,//药品份量
        var perNumber: Int? = 0,
        val rxZyNumber: Int
) : Parcelable {
        /**
         * The four strings are read with !!, so a parcel holding null in any of these slots throws
         * instead of building a bean.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(name)
                parcel.writeString(specification)
                parcel.writeString(perUnit)
                parcel.writeString(usageAndDosage)
                parcel.writeInt(number)
                // writeValue is used because perNumber is nullable: it records a null, and
                // readValue in the constructor restores it as Int?.
                parcel.writeValue(perNumber)
                parcel.writeInt(rxZyNumber)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PrescriptionGoodBean> = object : Parcelable.Creator<PrescriptionGoodBean> {
                        override fun createFromParcel(parcel: Parcel): PrescriptionGoodBean {
                                return PrescriptionGoodBean(parcel)
                        }

                        override fun newArray(size: Int): Array<PrescriptionGoodBean?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
