/*
 * Posts a western-medicine share order by flattening the default order bean and the medicine list
 * into one request map, then sending it to the doctorplus API. The map starts from the fields
 * BeanUtil takes from a new BaseRequestBean. It then gets the shared order fields, one indexed key
 * pair per diagnosis and one indexed key group per medicine.
 */
package com.vellalor.doctorplus.ui.share.westorder

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.util.BeanUtil

class WestShareorderRepository : BaseRepository(){
    fun postWestShareorder (
        createShraeRxDefaultBean : CreateShraeRxDefaultBean,
        list : List<WesternMedicine>): LiveData<Resource<ShareorderResponseData>>{
        return object : NetworkBoundResource<ShareorderResponseData, RealResponseBody<ShareorderResponseData>>(){
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ShareorderResponseData>>> {
                val map : MutableMap<String, Any> = BeanUtil.beanToMap(
                    BaseRequestBean()
                )
                // 请求参数
                //------------------公共部分(isMa, chronicFlag, storeNo, patientName, patientPhone)S
                map["chronicFlag"] = createShraeRxDefaultBean.chronicFlag.toString()
                // chronicFlag and isMa are sent as their toString text, while storeNo goes in
                // unconverted.
                map["isMa"] = createShraeRxDefaultBean.isMa.toString()
                map["storeNo"] = createShraeRxDefaultBean.storeNo
                // An empty patient name or phone is left out of the request entirely rather than
                // sent as an empty value.
                if (createShraeRxDefaultBean.patientName.length > 0){
                    map["patientName"] = createShraeRxDefaultBean.patientName
                }
                if (createShraeRxDefaultBean.patientPhone.length > 0){
                    map["patientPhone"] = createShraeRxDefaultBean.patientPhone
                }

                //------------------公共部分(isMa, chronicFlag, storeNo, patientName, patientPhone)E

                //------------------诊断部分(diagnoseList)S
                val disCount = createShraeRxDefaultBean.diseaseList.size
                // Indices follow list order, so two diseases yield diagnoseList[0].diagnoseId,
                // diagnoseList[0].diagnoseName, diagnoseList[1].diagnoseId and
                // diagnoseList[1].diagnoseName. An empty list adds no diagnose keys.
                for (i in 0 until disCount){
                    map["diagnoseList[$i].diagnoseId"] = createShraeRxDefaultBean.diseaseList[i].icd
                    map["diagnoseList[$i].diagnoseName"] = createShraeRxDefaultBean.diseaseList[i].diseaseName
                }
                //------------------诊断部分(diagnoseList)E

                //------------------处方列表部分(goodInfoList)S
                val westCount = list.size
                // Each medicine i adds its fields under the goodInfoList[i] prefix, so the second
                // medicine's days go under goodInfoList[1].days. An empty list adds no such keys.
                for (i in 0 until westCount){
                    // antiComments is the only optional medicine field, and it is omitted when
                    // antiComment is null.
                    if (list[i].antiComment != null){
                        map["goodInfoList[$i].antiComments"] = list[i].antiComment!!
                    }
                    // day, frequencyId, frequencyName, frequency, num, perNum, perUnit, usageId
                    // and usage must all be set. A null in any of them makes its !! throw
                    // NullPointerException inside createCall, before the request is sent.
                    map["goodInfoList[$i].days"] = list[i].day!!.toString()
                    map["goodInfoList[$i].frequencyId"] = list[i].frequencyId!!.toString()
                    map["goodInfoList[$i].frequencyName"] = list[i].frequencyName!!.toString()
                    // The frequency field is sent under the frequencyRemark key.
                    map["goodInfoList[$i].frequencyRemark"] = list[i].frequency!!.toString()
                    map["goodInfoList[$i].mom"] =list[i].mom
                    map["goodInfoList[$i].number"] = list[i].num!!.toString()
                    map["goodInfoList[$i].perNumber"] = list[i].perNum!!.toString()
                    map["goodInfoList[$i].perUnit"] = list[i].perUnit!!
                    map["goodInfoList[$i].usageId"] = list[i].usageId!!
                    map["goodInfoList[$i].usageName"] = list[i].usage!!
                }

                //------------------处方列表部分(goodInfoList)E

                return ApiManager.getDoctorplusApi().postWestShareorder(map)
            }

            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: ShareorderResponseData) {
            }

        }.asLiveData()
    }
}
