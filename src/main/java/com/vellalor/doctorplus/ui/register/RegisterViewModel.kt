/*
 * Holds the registration screen's state and turns three trigger LiveData values into server
 * requests through RegisterRepository. Setting startFetchSmsCode, startFetchUserAgreement or
 * checkMobile makes the matching switchMap output start a fresh repository request and follow its
 * Resource, dropping the previous one. A null trigger switches to AbsentLiveData instead. A single
 * PostRegisterRequestBean instance lives as long as the view model.
 */
package com.vellalor.doctorplus.ui.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.bean.PostCheckMobileResponseData
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData

class RegisterViewModel : BaseAndroidViewModel() {

    private val registerRepository = RegisterRepository()

    val postRegisterRequestBean: PostRegisterRequestBean = PostRegisterRequestBean()

    var rememberFlag = true


    /**
     * 短信验证码
     */
    val startFetchSmsCode = MutableLiveData<String>()
    /**
     * The switchMap body runs only while this LiveData has an active observer. Setting the same
     * phone number again still issues a new request, because MutableLiveData dispatches every
     * value that is set.
     */
    val postSendSmsCodeLiveData: LiveData<Resource<Any>> = Transformations.switchMap(startFetchSmsCode) {
        it?.let { userPhone ->
            registerRepository.postSendSmsCode(userPhone)
        } ?: let {
            AbsentLiveData.create()
        }
    }

    /**
     * 获取用户协议
     */
    val startFetchUserAgreement = MutableLiveData<Boolean>()
    val userAgreementResponse: LiveData<Resource<UserAgreementResponseData>> = Transformations.switchMap(startFetchUserAgreement) {
        // The Boolean itself is ignored, so both true and false trigger a fetch and only null does
        // not.
        it?.let { _ ->
            registerRepository.fetchUserAgreement()
        } ?: let {
            AbsentLiveData.create()
        }
    }


    /**
     * 校验手机号是否存在
     */
    val checkMobile = MutableLiveData<String>()
    val postCheckMobileResponse: LiveData<Resource<PostCheckMobileResponseData>> = Transformations.switchMap(checkMobile) {
        it?.let { mobile ->
            registerRepository.postCheckMobile(mobile)
        } ?: let {
            AbsentLiveData.create()
        }
    }

}
