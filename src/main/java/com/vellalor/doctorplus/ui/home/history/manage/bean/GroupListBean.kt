/*
 * Holds a group's id and editable name, and writes both into a Parcel so the bean can travel in
 * Bundles and Intents, such as the group dialog's arguments.
 */
package com.vellalor.doctorplus.ui.home.history.manage.bean

import android.os.Parcel
import android.os.Parcelable

data class GroupListBean(
    val id:Long,
    var groupsName:String
):Parcelable{
    /**
     * Reads the fields in the same order writeToParcel writes them, id then name; changing one
     * order without the other garbles the values.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(groupsName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupListBean> = object : Parcelable.Creator<GroupListBean> {
            override fun createFromParcel(source: Parcel): GroupListBean = GroupListBean(source)
            override fun newArray(size: Int): Array<GroupListBean?> = arrayOfNulls(size)
        }
    }
}
