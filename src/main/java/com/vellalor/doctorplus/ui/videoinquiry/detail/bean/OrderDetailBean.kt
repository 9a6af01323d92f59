/*
 * Holds the details of one video inquiry order so it can be passed between Android components
 * inside a Parcel. The secondary constructor reads values back in exactly the order writeToParcel
 * writes them, and CREATOR hands each incoming parcel to that constructor. Adding, removing or
 * reordering a field means changing both lists in step, or values land in the wrong properties or
 * the read fails.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The parcel layout follows writeToParcel and the Parcel constructor, not this parameter list,
 * though here all three use the same order.
 */
data class OrderDetailBean(
    // 建议接诊的时间
    val acceptTime: String,
    // 建议接诊的时间戳
    val acceptTimeStr: Long,
    // 患者年龄
    val age: String,
    // 过敏史
    val allergy: String,
    // 过敏描述
    val allergyDesc: String,
    // 患者所在地区
    val area: String,
    // 就诊开始时间
    val beginTime: String,
    // 就诊开始时间时间戳
    val beginTimeStr: Long,
    // 取消原因
    val cancelDesc: String,
    // 取消类型(1:用户取消2:不处置3.医院取消)
    val cancelType: Int,
    // 就诊结束时间
    val endTime: String,
    // 就诊结束时间时间戳
    val endTimeStr: Long,
    // 视频问诊id
    val id: Long,
    // 患者身份证号
    val idcard: String,
    // 患者证件类型的
    val idcardTypeStr: String,
    // 患者病情描述
    val illnessDesc: String,
    // im用户id
    val imUserId: String,
    // 患者名称
    val name: String,
    // 患者id
    val patientId: Long,
    // 视频问诊处方数量
    val prescriptionNum: Int,
    // 处方编号
    val prescriptionNumber: String,
    // 患者提供的报告单
    val reportPic: String,
    // im 房间号
    val roomId: String,
    // 患者处方单
    val rxUrl: String,
    // 患者性别
    val sex: String,
    // 视频问诊状态 3:待就诊；4:就诊中； 5:已完成； 6:已取消
    val status: Int,
    // 问诊类型(1:处方单2:病历单3:化验单
    val type: Int,
    // 患者联系方式手机号
    val phone: String,
    // 视频问诊开始图片显示:0不显示1显示
    val videoFlag: Int,

    val payType: Int, //支付方式：0有处方 1没处方 2进店取药 3企业代收 4微信支付 5微信预授权

    val consultationId: Long, // 入会码

    val bookShowTime: String, //预约时间，例如  今天10:00 - 12:00

    val storeNo: String, //机构编号

    val orderSource: Int, // 订单来源
    // 体重 (kg)
    val weight: Int,
    // 诊断结果
    val diagnoseList: MutableList<DiagnoseBean>?
) : Parcelable {


    /**
     * Reads each value by position, so the Long at slot two becomes acceptTimeStr. Every string
     * read is forced non-null with !!, so a parcel holding a null string throws
     * NullPointerException here. The diagnosis list is rebuilt through DiagnoseBean.CREATOR.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readLong(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.createTypedArrayList(DiagnoseBean.CREATOR)
        )

    /**
     * with(dest) sends each call to dest, and the block's value, the result of the last write, is
     * Unit. Each write type must match the read at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(acceptTime)
        writeLong(acceptTimeStr)
        writeString(age)
        writeString(allergy)
        writeString(allergyDesc)
        writeString(area)
        writeString(beginTime)
        writeLong(beginTimeStr)
        writeString(cancelDesc)
        writeInt(cancelType)
        writeString(endTime)
        writeLong(endTimeStr)
        writeLong(id)
        writeString(idcard)
        writeString(idcardTypeStr)
        writeString(illnessDesc)
        writeString(imUserId)
        writeString(name)
        writeLong(patientId)
        writeInt(prescriptionNum)
        writeString(prescriptionNumber)
        writeString(reportPic)
        writeString(roomId)
        writeString(rxUrl)
        writeString(sex)
        writeInt(status)
        writeInt(type)
        writeString(phone)
        writeInt(videoFlag)
        writeInt(payType)
        writeLong(consultationId)
        writeString(bookShowTime)
        writeString(storeNo)
        writeInt(orderSource)
        writeInt(weight)
        // writeTypedList accepts a null list, and createTypedArrayList then returns null, which
        // fits the nullable diagnoseList.
        writeTypedList(diagnoseList)


    }

    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetailBean> = object : Parcelable.Creator<OrderDetailBean> {
            override fun createFromParcel(source: Parcel): OrderDetailBean {
                return OrderDetailBean(source)
            }

            override fun newArray(size: Int): Array<OrderDetailBean?> {
                // Gives an array of the requested size filled with null, which the Parcel fills in
                // when it reads arrays of this type.
                return arrayOfNulls(size)
            }
        }
    }
}
