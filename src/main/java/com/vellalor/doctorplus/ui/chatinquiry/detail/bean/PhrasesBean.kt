/*
 * Pairs a phrase's id with its text and makes it Parcelable, so one bean can be passed inside an
 * Intent or Bundle.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

import android.os.Parcel
import android.os.Parcelable

data class PhrasesBean(
    val id: Long,
    val phrase:String
): Parcelable{

    /**
     * Reads the fields in the same order writeToParcel writes them, long first and then string; a
     * null string throws here.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!
    )
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(phrase)
    }
    override fun describeContents(): Int {
        return 0
    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PhrasesBean> = object : Parcelable.Creator<PhrasesBean> {
            override fun createFromParcel(source: Parcel): PhrasesBean {
                return PhrasesBean(source)
            }

            override fun newArray(size: Int): Array<PhrasesBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
