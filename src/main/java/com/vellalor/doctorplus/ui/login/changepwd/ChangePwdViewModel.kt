/*
 * Holds the form fields for a password change and turns two trigger LiveData values into requests
 * through switchMap. Setting startFetchSmsCode to a phone number requests an SMS code from
 * registerRepository. Setting startChangePwd sends the current code, mobile, newPwd and newPwd2 to
 * changePwdRepository. A null trigger maps to AbsentLiveData.
 */
package com.vellalor.doctorplus.ui.login.changepwd

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.RegisterRepository

class ChangePwdViewModel : BaseAndroidViewModel(){

    /*提交修改密码需要的数据*/
    /**申请验证码的时候的手机号 */
    var mobile:String = ""
    /**验证码*/
    var code:String = ""
    /**新密码*/
    var newPwd:String = ""
    /**再次输入新密码*/
    var newPwd2:String = ""


    private val registerRepository:RegisterRepository = RegisterRepository()
    private val changePwdRepository = ChangePwdRepository()

    /*******************手机号相关*****************/
    /**开始申请验证码 - 申请验证码需要手机号码信息，所以需要在viewModel中接收手机号信息-liveData订阅者 */
    val startFetchSmsCode:MutableLiveData<String> = MutableLiveData()

    val postSendSmsCodeLiveData:LiveData<Resource<Any>> = Transformations.switchMap(this.startFetchSmsCode) {
        if (it == null) AbsentLiveData.create() else registerRepository.postSendSmsCode(it)
    }

    val startChangePwd=MutableLiveData<Boolean>()

    val getChangePwdResponse:LiveData<Resource<ChangePwdResponseData>> =
        Transformations.switchMap(this.startChangePwd) {
            // Only a non-null emission matters, not the Boolean's value. The four fields are read
            // when the trigger fires, so they must be assigned before startChangePwd is set.
            if (it == null) AbsentLiveData.create() else changePwdRepository.changePwdByCode(
                ChangePwdRequestBean(
                    code,
                    mobile,
                    newPwd,
                    newPwd2
                )
            )
        }
}
