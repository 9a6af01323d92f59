/*
 * Builds the flat request map for sharing a Chinese medicine prescription and exposes the network
 * call as LiveData. Starting from the map of a fresh BaseRequestBean, it adds the
 * CreateShraeRxDefaultBean fields, then flattens the diagnosis list and the medicine list into
 * indexed keys. The map is passed to the API call in createCall of a NetworkBoundResource, and
 * callers observe the asLiveData result.
 */
package com.vellalor.doctorplus.ui.share.chineseorder

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.util.BeanUtil

class ChineseShareorderRepository : BaseRepository() {
    fun postChineseShareorder(createShraeRxDefaultBean: CreateShraeRxDefaultBean,
                              list: List<ChineseMedicine>) = object : NetworkBoundResource<ShareorderResponseData, RealResponseBody<ShareorderResponseData>>() {
        // Every value goes into the map as a string, so the flags chronicFlag and isMa are
        // converted with toString.
        override fun createCall() = ApiManager.doctorplusApi.postChineseShareorder(BeanUtil.beanToMap(BaseRequestBean()).apply {
            put("chronicFlag", createShraeRxDefaultBean.chronicFlag.toString())
            put("isMa", createShraeRxDefaultBean.isMa.toString())
            put("storeNo", createShraeRxDefaultBean.storeNo)
            put("rxZyDocdesc", createShraeRxDefaultBean.rxZyDocdesc)
            // The patient name and phone keys are only added when non-empty, so a blank value
            // leaves the key out of the request entirely.
            if (createShraeRxDefaultBean.patientName.length > 0) put("patientName", createShraeRxDefaultBean.patientName)
            if (createShraeRxDefaultBean.patientPhone.length > 0) put("patientPhone", createShraeRxDefaultBean.patientPhone)
            val diseaseListSize = createShraeRxDefaultBean.diseaseList.size
            // Each diagnosis becomes two indexed keys; with two diseases the map holds
            // diagnoseList[0].diagnoseId, diagnoseList[0].diagnoseName, diagnoseList[1].diagnoseId
            // and diagnoseList[1].diagnoseName. An empty list adds nothing.
            for (i in 0 until diseaseListSize) {
                put("diagnoseList[$i].diagnoseId", createShraeRxDefaultBean.diseaseList[i].icd)
                put("diagnoseList[$i].diagnoseName", createShraeRxDefaultBean.diseaseList[i].diseaseName)
            }
            val chineseListSize = list.size
            for (i in 0 until chineseListSize) {
                put("goodInfoList[$i].mom", list[i].goodsMomId)
                put("goodInfoList[$i].perNumber", list[i].num.toString())
                put("goodInfoList[$i].perUnit", list[i].unit)
                // A null remark drops only that entry's zyRemark key; the other keys for the same
                // index are still sent.
                list[i].zyRemark?.let { put("goodInfoList[$i].zyRemark", it) }
                // rxZyNumber comes from the shared bean, not the medicine, so every goods entry
                // carries the same value.
                put("goodInfoList[$i].rxZyNumber", createShraeRxDefaultBean.rxZyNumber)
            }
        })

        override fun onFetchSuccess(item: ShareorderResponseData) {
        }

        override fun onFetchFailed() {
        }

    }.asLiveData()

}
