/*
 * Holds one patient comment and is made Parcelable by hand so it can travel in a Parcel. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.bean

import android.os.Parcel
import android.os.Parcelable

data class EvaluationCommentBean(val context: String,  //评论内容
                                 val createTimeStr: String, //评论创建时间
                                 val headImgUrl: String,  //患者头像
                                 val id: Long,  //评论id
                                 val labelList: List<String>,  //标签内容
                                 val patientName: String,     //患者名称
                                 val scope: Int) : Parcelable {
    /**
     * Reads in exactly writeToParcel's order: three strings, a long, a string list, a string and
     * an int. Reordering either side shifts every later field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.createStringArrayList(),
            source.readString(),
            source.readInt()
    )

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(context)
        writeString(createTimeStr)
        writeString(headImgUrl)
        writeLong(id)
        writeStringList(labelList)
        writeString(patientName)
        writeInt(scope)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable framework looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EvaluationCommentBean> = object : Parcelable.Creator<EvaluationCommentBean> {
            override fun createFromParcel(source: Parcel): EvaluationCommentBean = EvaluationCommentBean(source)
            // Only allocates a null-filled array of the requested size.
            override fun newArray(size: Int): Array<EvaluationCommentBean?> = arrayOfNulls(size)
        }
    }
}
