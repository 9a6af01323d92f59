/*
 * A single city, or an index header when code is empty, made Parcelable so it can be passed
 * between components.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 城市实体类
 */
data class CityBean(
        var spellIndex: String = "",//城市索引
        val code: String = "",//服务器给的城市code
        val name: String = "") : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them. Changing one order without
     * the other silently swaps field values.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(spellIndex)
        writeString(code)
        writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityBean> = object : Parcelable.Creator<CityBean> {
            override fun createFromParcel(source: Parcel): CityBean = CityBean(source)
            override fun newArray(size: Int): Array<CityBean?> = arrayOfNulls(size)
        }
    }
}
