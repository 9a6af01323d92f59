/*
 * One nearby store, made Parcelable so it can pass through Intents or Bundles.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity.bean

import android.os.Parcel
import android.os.Parcelable

data class StoreBean(val name: String,
                     val longStoreNo: String,
                     val address: String = "",
                     val distance: Float = 0f,
                     val tel: String = ""
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them (name, longStoreNo, address,
     * distance, tel). Changing one order without the other garbles restored stores.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(longStoreNo)
        writeString(address)
        writeFloat(distance)
        writeString(tel)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StoreBean> = object : Parcelable.Creator<StoreBean> {
            override fun createFromParcel(source: Parcel): StoreBean = StoreBean(source)
            override fun newArray(size: Int): Array<StoreBean?> = arrayOfNulls(size)
        }
    }

}
