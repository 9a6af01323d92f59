/*
 * Builds the network requests behind the prescription-making screen: three lookups (diseases,
 * Chinese medicines, Western medicines) and one prescription submission. Each public method wraps
 * its request in a fresh anonymous NetworkBoundResource and returns that resource's asLiveData()
 * for the caller to observe. In every method the success and failure hooks are empty, so nothing
 * is done locally with the result beyond what the resource emits. createCall converts the request
 * bean into a parameter map and passes it to the matching ApiManager.doctorplusApi endpoint.
 * postPrescription instead builds its map key by key, flattening nested lists.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetChineseMedicineRequestBean
import com.vellalor.doctorplus.ui.prescription.bean.GetWesternMedicineRequestBean
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionRequestBean
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicineResponseData
import com.vellalor.doctorplus.ui.prescription.data.DiseaseResponseData
import com.vellalor.doctorplus.ui.prescription.data.PostPrescriptionResponseData
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicineResponseData
import com.vellalor.doctorplus.util.BeanUtil

class MakePrescriptionRepository : BaseRepository() {

    fun getDiseaseList(
        requestBean: BaseRequestBean
    ): LiveData<Resource<DiseaseResponseData>> {
        // A new object is created on every invocation, so two calls produce two separate
        // resources, each with its own createCall.
        return object :
            NetworkBoundResource<DiseaseResponseData, RealResponseBody<DiseaseResponseData>>() {

            /**
             * Empty on purpose or not, no caching or side effect happens here; the caller sees the
             * outcome only through the returned LiveData.
             */
            override fun onFetchSuccess(item: DiseaseResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DiseaseResponseData>>> {

                // The map is built inside createCall, so it reflects requestBean's field values
                // when createCall runs, not when getDiseaseList was called.
                val params = BeanUtil.beanToMap(requestBean)

                return ApiManager.doctorplusApi.getDiseaseList(params)
            }

        }.asLiveData()
    }

    /**
     * Same pattern as getDiseaseList, differing only in the bean type, response type and endpoint.
     */
    fun getChineseMedicineList(
        requestBean: GetChineseMedicineRequestBean
    ): LiveData<Resource<ChineseMedicineResponseData>> {
        return object :
            NetworkBoundResource<ChineseMedicineResponseData, RealResponseBody<ChineseMedicineResponseData>>() {

            override fun onFetchSuccess(item: ChineseMedicineResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ChineseMedicineResponseData>>> {

                val params = BeanUtil.beanToMap(requestBean)

                return ApiManager.doctorplusApi.getChineseMedicineList(params)
            }

        }.asLiveData()
    }

    /**
     * Same pattern again, targeting the Western medicine endpoint with its own bean and response
     * types.
     */
    fun getWesternMedicineList(
        requestBean: GetWesternMedicineRequestBean
    ): LiveData<Resource<WesternMedicineResponseData>> {
        return object :
            NetworkBoundResource<WesternMedicineResponseData, RealResponseBody<WesternMedicineResponseData>>() {

            override fun onFetchSuccess(item: WesternMedicineResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<WesternMedicineResponseData>>> {

                val params = BeanUtil.beanToMap(requestBean)

                return ApiManager.doctorplusApi.getWesternMedicineList(params)
            }

        }.asLiveData()
    }

    /**
     * Unlike the three lookups, this does not map requestBean directly; it copies chosen fields
     * and expands its two lists into flat keys.
     */
    fun postPrescription(
        requestBean: PostPrescriptionRequestBean
    ): LiveData<Resource<PostPrescriptionResponseData>> {
        return object :
            NetworkBoundResource<PostPrescriptionResponseData, RealResponseBody<PostPrescriptionResponseData>>() {


            override fun onFetchSuccess(item: PostPrescriptionResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PostPrescriptionResponseData>>> {

                // Lists are flattened into indexed form keys, e.g. "diagnoseList[0].diagnoseId"
                val params = BeanUtil.beanToMap(BaseRequestBean())

                // params starts from a default BaseRequestBean, so every key below is added by
                // hand. Each !! throws NullPointerException inside createCall if that field is
                // null, so callers must set all of these before submitting.
                params["consultationId"] = requestBean.consultationId!!
                params["diagnose"] = requestBean.diagnose!!
                params["diagnoseDesc"] = requestBean.diagnoseDesc!!
                params["patientComplain"] = requestBean.patientComplain!!
                params["allergyDesc"] = requestBean.allergyDesc!!
                // chronicFlag is written without !!, unlike its neighbours.
                params["chronicFlag"] = requestBean.chronicFlag
                params["patientId"] = requestBean.patientId!!
                params["rxType"] = requestBean.rxType!!
                params["rxZyDocdesc"] = requestBean.rxZyDocdesc!!


                // The size is read once before the loop, so the bean's list must not change while
                // params is being built.
                val diagnoseListSize = requestBean.diagnoseList.size

                // An empty diagnoseList runs zero iterations and adds no diagnoseList keys. Two
                // diagnoses add four keys: indices 0 and 1, each with diagnoseId and diagnoseName.
                for (i in 0 until diagnoseListSize) {
                    params["diagnoseList" + "[" + i + "]" + "." + "diagnoseId"] =
                        requestBean.diagnoseList[i].diagnoseId!!
                    params["diagnoseList" + "[" + i + "]" + "." + "diagnoseName"] =
                        requestBean.diagnoseList[i].diagnoseName!!
                }


                // Same one-time size read as for diagnoseList, applied to the goods list.
                val prescriptionGoodsinfoListSize = requestBean.prescriptionGoodsinfoList.size

                // Each item adds fourteen keys, so three items add 42 keys under indices 0 to 2;
                // an empty list adds none.
                for (i in 0 until prescriptionGoodsinfoListSize) {
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "antiComm"] =
                        requestBean.prescriptionGoodsinfoList[i].antiComm!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "code"] =
                        requestBean.prescriptionGoodsinfoList[i].code!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "days"] =
                        requestBean.prescriptionGoodsinfoList[i].days!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "frequencyId"] =
                        requestBean.prescriptionGoodsinfoList[i].frequencyId!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "frequencyName"] =
                        requestBean.prescriptionGoodsinfoList[i].frequencyName!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "frequencyRemark"] =
                        requestBean.prescriptionGoodsinfoList[i].frequencyRemark!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "number"] =
                        requestBean.prescriptionGoodsinfoList[i].number!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "perNumber"] =
                        requestBean.prescriptionGoodsinfoList[i].perNumber!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "perUnit"] =
                        requestBean.prescriptionGoodsinfoList[i].perUnit!!
                    // Every item receives the same fixed literal for rxZyName; this value does not
                    // come from the bean.
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "rxZyName"] =
                        "处方1"
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "rxZyNumber"] =
                        requestBean.prescriptionGoodsinfoList[i].rxZyNumber!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "usageId"] =
                        requestBean.prescriptionGoodsinfoList[i].usageId!!
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "usageName"] =
                        requestBean.prescriptionGoodsinfoList[i].usageName!!
                    // zyRemark, like chronicFlag, is written without !!, unlike the other item
                    // fields.
                    params["prescriptionGoodsinfoList" + "[" + i + "]" + "." + "zyRemark"] =
                        requestBean.prescriptionGoodsinfoList[i].zyRemark
                }


                // The finished flat map is the only payload handed to the endpoint, so any field
                // not written above is not sent.
                return ApiManager.doctorplusApi.postPrescription(params)
            }

        }.asLiveData()
    }


}
