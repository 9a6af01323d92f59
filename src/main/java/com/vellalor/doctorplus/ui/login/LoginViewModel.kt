/*
 * Turns the request values that the login fragments post into network results. Setting
 * startFetchSmsCode, smsLoginRequest or passwordLoginRequest makes the matching switchMap call
 * RegisterRepository or LoginRepository and expose that result as LiveData.
 */
package com.vellalor.doctorplus.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.login.bean.LoginResponseData
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.ui.login.bean.PostSmsLoginRequestBean
import com.vellalor.doctorplus.ui.register.RegisterRepository

class LoginViewModel: BaseAndroidViewModel() {
    private val loginRepository = LoginRepository()
    private val registerRepository = RegisterRepository()

    val startFetchSmsCode = MutableLiveData<String>()
    val postSendSmsCodeLiveData: LiveData<Resource<Any>>
            = Transformations.switchMap(startFetchSmsCode) {
        registerRepository.postSendSmsCode(it ?: return@switchMap AbsentLiveData.create())
    }

    val smsLoginRequest = MutableLiveData<PostSmsLoginRequestBean>()
    val postSmsLoginResponse: LiveData<Resource<LoginResponseData>>
            = Transformations.switchMap(smsLoginRequest) {
        // The same switch rule applies here, so posting a new login bean replaces the result being
        // observed for the previous one.
        loginRepository.postSmsLogin(it ?: return@switchMap AbsentLiveData.create())
    }

    val passwordLoginRequest = MutableLiveData<PostPasswordLoginRequestBean>()
    val postPasswordLoginResponse: LiveData<Resource<LoginResponseData>>
            = Transformations.switchMap(passwordLoginRequest) {
        loginRepository.postPasswordLogin(it ?: return@switchMap AbsentLiveData.create())
    }

    var rememberFlag: Boolean = true

}
