/*
 * Holds one schedule slot with its time, counts, type, enable state and selected state, and
 * implements Parcelable by hand. writeToParcel and the Parcel constructor must list the fields in
 * the same order, because Parcel values are read back by position. Adding a field means changing
 * both of them.
 */
package com.vellalor.doctorplus.ui.schedule.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 排班数据
 **/
data class ScheduleBean(
    val doctorId: Long,
    var enable: Int, //0:不能用 1：可用
    var num: Int,    //号源数
    val scheduleType: Int,//1:普通 2：特殊
    val timeStr: String,
    val type: String,   //AM:上午 PM:下午
    val useNum: Int,    //已占用号源数
    var selected:Boolean //是否选中
) : Parcelable {
    /**
     * Reads selected back from an Int: 1 gives true and any other value gives false.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(doctorId)
        writeInt(enable)
        writeInt(num)
        writeInt(scheduleType)
        writeString(timeStr)
        writeString(type)
        writeInt(useNum)
        writeInt((if (selected) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleBean> = object : Parcelable.Creator<ScheduleBean> {
            override fun createFromParcel(source: Parcel): ScheduleBean = ScheduleBean(source)
            override fun newArray(size: Int): Array<ScheduleBean?> = arrayOfNulls(size)
        }
    }
}
