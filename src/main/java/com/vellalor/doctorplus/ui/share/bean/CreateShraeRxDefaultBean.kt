/*
 * Carries patient name and phone, a store number, a text field, a disease list, a chronic flag and
 * a dose count, each with a default, and makes them a Parcelable. writeToParcel and the Parcel
 * constructor must agree on field order, and CREATOR hands that constructor to the Android
 * framework.
 */
package com.vellalor.doctorplus.ui.share.bean

import android.os.Parcel
import android.os.Parcelable
import com.vellalor.doctorplus.ui.prescription.data.Disease

data class CreateShraeRxDefaultBean (
    var isMa: Int = 0,
    var storeNo: String = "1001012048",
    var patientName: String = "",
    var patientPhone: String = "",
    var rxZyDocdesc: String = "",
    var diseaseList: List<Disease> = emptyList(),
    var chronicFlag: Int = 0,//是否是慢病
    var rxZyNumber: String = "1",//中药贴数
    ) : Parcelable {

    /**
     * Reads fields in writeToParcel's order: int, four strings, the Disease list, int, string. A
     * Parcel carries no field names, so any mismatch shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.createTypedArrayList(Disease.CREATOR),
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isMa)
        dest.writeString(storeNo)
        dest.writeString(patientName)
        dest.writeString(patientPhone)
        dest.writeString(rxZyDocdesc)
        dest.writeTypedList(diseaseList)
        dest.writeInt(chronicFlag)
        dest.writeString(rxZyNumber)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateShraeRxDefaultBean> = object : Parcelable.Creator<CreateShraeRxDefaultBean> {
            override fun createFromParcel(source: Parcel): CreateShraeRxDefaultBean {
                return CreateShraeRxDefaultBean(source)
            }

            override fun newArray(size: Int): Array<CreateShraeRxDefaultBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
