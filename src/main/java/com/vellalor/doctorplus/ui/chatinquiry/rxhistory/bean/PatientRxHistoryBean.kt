/*
 * Prescription-history record that can be passed through an Android Parcel, with its goods list
 * nested as typed parcelables.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean

import android.os.Parcel
import android.os.Parcelable

data class PatientRxHistoryBean(
    val id: Long,
    val orderId: Long,
    val rxType: Int,
    val prescribeTimeStr: String,
    val illnessDesc: String,
    val diagnose: String,
    val prescriptionGoodsinfoList: List<PrescriptionGoodBean>,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field
     * must change both, or values land in the wrong properties.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.createTypedArrayList(PrescriptionGoodBean.CREATOR)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeLong(orderId)
        writeInt(rxType)
        writeString(prescribeTimeStr)
        writeString(illnessDesc)
        writeString(diagnose)
        writeTypedList(prescriptionGoodsinfoList)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        final val CREATOR: Parcelable.Creator<PatientRxHistoryBean> = object : Parcelable.Creator<PatientRxHistoryBean> {
            override fun createFromParcel(source: Parcel): PatientRxHistoryBean = PatientRxHistoryBean(source)
            override fun newArray(size: Int): Array<PatientRxHistoryBean?> = arrayOfNulls(size)
        }
    }
}
