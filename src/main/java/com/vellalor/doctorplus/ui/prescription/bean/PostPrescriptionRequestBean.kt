/*
 * Carries a prescription submission (consultation and patient ids, patient details, diagnoses,
 * complaint and goods lines) as a Parcelable so it can be passed between Android components. The
 * secondary constructor reads each field in exactly the order writeToParcel writes it, and CREATOR
 * hands that constructor to the framework.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import android.os.Parcel
import android.os.Parcelable

data class PostPrescriptionRequestBean(
    var consultationId: Long? = 0,
    var diagnose: String? = "",
    var diagnoseDesc: String? = "",
    var diagnoseList: List<Diagnose>,
    var patientComplain: String? = "",
    var patientId: Long? = 0,
    var prescriptionGoodsinfoList: List<PostPrescriptionGoodsinfo>,
    var rxType: Int? = -1,
    var rxZyDocdesc: String? = "",
    var name: String? = "",
    var age: String? = "",
    var sex: String? = "",
    var allergyDesc: String? = "",
    // 慢病标记
    var chronicFlag: String = "1"
) : Parcelable {
    /**
     * Reads must match writeToParcel's order one to one; any reorder or insertion on either side
     * shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.createTypedArrayList(Diagnose.CREATOR),
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.createTypedArrayList(PostPrescriptionGoodsinfo.CREATOR),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Nullable Long and Int fields go through writeValue, which records a type tag, so null
     * survives the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(consultationId)
        writeString(diagnose)
        writeString(diagnoseDesc)
        // Pairs with createTypedArrayList(Diagnose.CREATOR) in the constructor.
        writeTypedList(diagnoseList)
        writeString(patientComplain)
        writeValue(patientId)
        writeTypedList(prescriptionGoodsinfoList)
        writeValue(rxType)
        writeString(rxZyDocdesc)
        writeString(name)
        writeString(age)
        writeString(sex)
        writeString(allergyDesc)
        // Written last, so it is restored by the final readString.
        writeString(chronicFlag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostPrescriptionRequestBean> =
            object : Parcelable.Creator<PostPrescriptionRequestBean> {
                override fun createFromParcel(source: Parcel): PostPrescriptionRequestBean =
                    PostPrescriptionRequestBean(source)

                override fun newArray(size: Int): Array<PostPrescriptionRequestBean?> =
                    arrayOfNulls(size)
            }
    }
}
