/*
 * Describes one app version and its update rules, and is Parcelable so it can be put in a Bundle,
 * as ShowUpdateDialog does. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.vellalor.doctorplus.ui.home.bean

import android.os.Parcel
import android.os.Parcelable

data class VersionBean (
     val explain: String,
     val fileUrl: String,
     val id: Long,
     val showFlag: Int,
     val updateFlag: Int,
     val version: String
):Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. Each !! throws if a string was written as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readInt(),
        source.readInt(),
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(explain)
        writeString(fileUrl)
        writeLong(id)
        writeInt(showFlag)
        writeInt(updateFlag)
        writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionBean> = object : Parcelable.Creator<VersionBean> {
            // Used by Bundle.getParcelable to rebuild the bean from its parcel.
            override fun createFromParcel(source: Parcel): VersionBean = VersionBean(source)
            override fun newArray(size: Int): Array<VersionBean?> = arrayOfNulls(size)
        }
    }

}
