/*
 * Holds one fan record and lets it pass between Android components as a Parcelable. The secondary
 * constructor reads fields in the same order writeToParcel writes them (id, imgUrl, mobile,
 * nickName, userId), and the CREATOR companion uses that constructor to rebuild instances.
 */
package com.vellalor.doctorplus.ui.home.history.fans.bean

import android.os.Parcel
import android.os.Parcelable

data class FansResponseBean(val id: Long,
                            val imgUrl: String,
                            val mobile: String,
                            val nickName: String,
                            val userId: Long) : Parcelable {

    /**
     * The read order must match writeToParcel exactly; swapping two string reads would silently
     * exchange, say, the mobile number and the nickname.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(imgUrl)
        parcel.writeString(mobile)
        parcel.writeString(nickName)
        parcel.writeLong(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which naming the companion provides.
     */
    companion object CREATOR : Parcelable.Creator<FansResponseBean> {
        override fun createFromParcel(parcel: Parcel): FansResponseBean {
            return FansResponseBean(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the framework to populate.
         */
        override fun newArray(size: Int): Array<FansResponseBean?> {
            return arrayOfNulls(size)
        }
    }
}
