/*
 * Immutable record of one prescription item: its id, name, quantity, per-dose amount and unit,
 * specification and usage text.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class PrescriptionGoodsinfo(
    val id:Long,
    val name:String,
    val number:Int,//Prescription Goodsinfo数量
    val perNumber:Int, //剂量
    val perUnit:String,//剂量单位
    val rxZyNumber:Int,
    val specification:String,
    val usageAndDosage:String//用法用量
){

}
