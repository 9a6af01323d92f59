/*
 * Builds form-style request maps that create a new prescription template or re-edit an existing
 * one, then sends each through ApiManager wrapped in a NetworkBoundResource exposed as LiveData.
 * Both methods start from the map BeanUtil makes of a fresh BaseRequestBean and add the template
 * name. They then flatten the drug list into indexed goodList keys before making the call. They
 * differ only in the header field they add, rxType for a new template and id for a re-edit, and in
 * the endpoint they call.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.edit

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.util.BeanUtil

/** 编辑处方模板数据类 */
class EditRxTemplateRepository : BaseRepository() {

    /** 添加处方模板 */
    fun postAddRxTemplate(
        isChinese: Boolean,
        rxName: String,
        drugList: List<RxTemplateGoodBean>
    ): LiveData<Resource<Any>> =
        object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            // Nothing is stored or cached on success, so the result reaches the caller only
            // through the LiveData from asLiveData.
            override fun onFetchSuccess(item: Any) {
            }

            // Failure needs no cleanup here because no local state was changed before the call.
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // Starting from the BaseRequestBean map means its common fields go out with every
                // request, and the template fields are added on top of them.
                val requestBody = BeanUtil.beanToMap(BaseRequestBean())
                requestBody.apply {
                    put("rxName", rxName)
                    // With isChinese true the template is sent as rxType "1"; otherwise it is sent
                    // as "0".
                    put("rxType", if (isChinese) "1" else "0")
                    // Each drug is flattened into keys indexed by its list position, so the second
                    // drug's code goes under "goodList[1].code"; an empty list adds no goodList
                    // keys at all.
                    drugList.indices.forEach { index ->
                        val bean = drugList[index]
                        bean.run {
                            put("goodList[${index}].antiComments", antiComments)
                            put("goodList[${index}].code", code)
                            // The numeric fields days, number and perNumber are turned into text
                            // with toString, while the other fields are put as they stand.
                            put("goodList[${index}].days", days.toString())
                            put("goodList[${index}].frequencyId", frequencyId)
                            put("goodList[${index}].frequencyName", frequencyName)
                            put("goodList[${index}].frequencyRemark", frequencyRemark)
                            put("goodList[${index}].number", number.toString())
                            put("goodList[${index}].perNumber", perNumber.toString())
                            put("goodList[${index}].perUnit", perUnit)
                            put("goodList[${index}].usageId", usageId)
                            put("goodList[${index}].usageName", usageName)
                            put("goodList[${index}].zyRemark", zyRemark)
                        }
                    }
                }
                // The call is made only when NetworkBoundResource asks for it, so the map is built
                // at that moment from the captured arguments.
                return ApiManager.doctorplusApi.postAddRxTemplate(requestBody)
            }
        }.asLiveData()

    /** 重新编辑处方模板 */
    fun reeditRxTemplate(
        rxId: Long,
        rxName: String,
        drugList: List<RxTemplateGoodBean>
    ): LiveData<Resource<Any>> =
        object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val requestBody = BeanUtil.beanToMap(BaseRequestBean())
                requestBody.apply {
                    put("rxName", rxName)
                    // A re-edit names the template by its id and sends no rxType, so the
                    // template's type is not changed through this request.
                    put("id", rxId.toString())
                    // Uses the same goodList[index] flattening as a new template, so the server
                    // receives both kinds of request in one format.
                    drugList.indices.forEach { index ->
                        val bean = drugList[index]
                        bean.run {
                            put("goodList[${index}].antiComments", antiComments)
                            put("goodList[${index}].code", code)
                            put("goodList[${index}].days", days.toString())
                            put("goodList[${index}].frequencyId", frequencyId)
                            put("goodList[${index}].frequencyName", frequencyName)
                            put("goodList[${index}].frequencyRemark", frequencyRemark)
                            put("goodList[${index}].number", number.toString())
                            put("goodList[${index}].perNumber", perNumber.toString())
                            put("goodList[${index}].perUnit", perUnit)
                            put("goodList[${index}].usageId", usageId)
                            put("goodList[${index}].usageName", usageName)
                            put("goodList[${index}].zyRemark", zyRemark)
                        }
                    }
                }
                // Only the endpoint and the id field differ from postAddRxTemplate; the drug keys
                // are the same.
                return ApiManager.doctorplusApi.reeditRxTemplate(requestBody)
            }
        }.asLiveData()
}
