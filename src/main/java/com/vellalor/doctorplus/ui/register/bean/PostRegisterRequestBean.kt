/*
 * Carries the registration form values as mutable nullable strings and implements Parcelable so
 * the object can travel in a Bundle or Intent. writeToParcel writes the twelve fields in
 * declaration order. The Parcel constructor reads them back in that same order into the primary
 * constructor, so the two must stay aligned field for field. professionalType defaults to "1", and
 * every other field starts as an empty string.
 */
package com.vellalor.doctorplus.ui.register.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 注册请求参数
 */
class PostRegisterRequestBean(
    var code: String? = "",
    var departmentId: String? = "",//科室ID
    var frontImg: String? = "",
    var hospitalId: String? = "",//医院ID
    var mobile: String? = "",//手机号码
    var name: String? = "",//姓名
    var professionalClassCode: String? = "",
    var professionalCode: String? = "",
    var professionalType: String? = "1",
    var hospitalIdName: String? = "",
    var pwd: String? = "",
    var inviteCode: String? = ""

) : Parcelable {
    /**
     * Reading is positional: the nth readString fills the nth constructor parameter. Adding or
     * reordering a field means changing this constructor and writeToParcel together, or values
     * land in the wrong properties. Fields written as null come back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString()
    )

    /**
     * Returns zero because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(code)
        writeString(departmentId)
        writeString(frontImg)
        writeString(hospitalId)
        writeString(mobile)
        writeString(name)
        writeString(professionalClassCode)
        writeString(professionalCode)
        writeString(professionalType)
        writeString(hospitalIdName)
        writeString(pwd)
        writeString(inviteCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostRegisterRequestBean> = object : Parcelable.Creator<PostRegisterRequestBean> {
            override fun createFromParcel(source: Parcel): PostRegisterRequestBean = PostRegisterRequestBean(source)
            override fun newArray(size: Int): Array<PostRegisterRequestBean?> = arrayOfNulls(size)
        }
    }

}
