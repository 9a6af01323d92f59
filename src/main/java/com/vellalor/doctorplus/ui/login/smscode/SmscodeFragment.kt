/*
 * Runs the SMS-code login screen: onClick checks the phone and code text and pushes values into
 * LiveData on the LoginViewModel, and subscribeUi reacts to the results. Tapping
 * start_fetch_msgcode sets startFetchSmsCode; a successful reply disables the button and starts a
 * countdown that re-enables it. Tapping login_button shows a loading indicator and sets
 * smsLoginRequest. The postSmsLoginResponse observer hides that indicator, then either opens
 * HomeActivity or routes by the returned status code.
 */
package com.vellalor.doctorplus.ui.login.smscode

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.login.LoginViewModel
import com.vellalor.doctorplus.ui.login.bean.PostSmsLoginRequestBean
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.register.RegisterActivity
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.certificate.CertificateRegisterActivity
import com.vellalor.doctorplus.ui.register.dialog.ImproveRegisterDialog
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_login_smscode.*

import java.util.concurrent.TimeUnit

/**
 * @ 功能描述：验证码登录Fragment
 */
class SmscodeFragment : BaseFragment<LoginViewModel>() {

    /**
     * Sets the length of the resend countdown in seconds. It is also the tick count for
     * intervalRange and the base for the remaining-seconds label.
     */
    private val countDownTotalSecond = 60L  //单位：秒

    companion object {

        fun onNewInstance(): SmscodeFragment {
            return SmscodeFragment()
        }
    }

    override fun isShareViewModel(): Boolean = true

    override fun getContentViewId(): Int = R.layout.fragment_login_smscode

    /**
     * Registers the fragment as the click listener for all four views, and onClick dispatches on
     * the view id.
     */
    override fun initView() {
        start_fetch_msgcode.setOnClickListener(this)
        login_button.setOnClickListener(this)
        to_register.setOnClickListener(this)
        to_agent.setOnClickListener(this)
    }


    override fun subscribeUi(viewModel: LoginViewModel) {
        //启动获取短信验证码
        viewModel.postSendSmsCodeLiveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                Status.SUCCESS -> {
                    showToast(it.message)
                    //获取验证码成功，启动倒计时
                    start_fetch_msgcode.isEnabled = false   //点击后，立即设置为不可点击状态
                    // intervalRange(0, 60, 0, 1, SECONDS) emits 0 to 59: the first value comes at
                    // once, then one per second. onComplete fires after the last tick, about 59
                    // seconds later.
                    Observable.intervalRange(0, countDownTotalSecond, 0, 1, TimeUnit.SECONDS)//从0开始，产生totalSecond这么多，每次都间隔1s
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : io.reactivex.rxjava3.core.Observer<Long> {

                            override fun onSubscribe(d: Disposable) {
                                // Adds the subscription to compositeDisposable so that disposing
                                // the container stops the ticks. If compositeDisposable is null,
                                // the subscription is not tracked.
                                compositeDisposable?.add(d)
                            }

                            override fun onNext(t: Long) {
                                // Shows countDownTotalSecond minus the tick, so t=0 shows
                                // "重新发送(60)" and t=59 shows "重新发送(1)".
                                start_fetch_msgcode.text = String.format("重新发送(%d)",(countDownTotalSecond - t))
                            }

                            override fun onError(e: Throwable) {
                            }

                            // Restores the button's enabled state and its initial label, so
                            // another code can be requested.
                            override fun onComplete() {
                                //倒计时结束
                                start_fetch_msgcode.isEnabled = true    //恢复状态，能够再次点击
                                start_fetch_msgcode.text = "获取"    //文字恢复为初始状态
                            }
                        })
                }
                // On failure the button was never disabled, because that only happens on SUCCESS,
                // so the user can retry at once.
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })

        /*短信验证码登录*/
        viewModel.postSmsLoginResponse.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                Status.SUCCESS -> {
                    // Hides the indicator that onClick showed before setting smsLoginRequest.
                    dismissPostLoading()
                    val responseData = it.data
                    // If data is null, the indicator is still hidden but nothing else happens.
                    if (responseData != null) {
                        //过审核，判断app_token是否存在，存在则代表登录成功
                        if (!responseData.app_token.isNullOrEmpty()) {
                            //登录成功，跳转到主页面
                            val intent = Intent(activity, HomeActivity::class.java)
                            startActivity(intent)
                            // Finishes the host activity so that Back from HomeActivity does not
                            // return to the login screen.
                            activity?.finish()
                        } else {
                            // This branch runs only when app_token is null or empty. The negative
                            // status decides the next step: -4 offers profile completion, -3 opens
                            // certification with the doctor id, -2 and -1 only show toasts, and
                            // any other value shows an unknown-error toast.
                            when(responseData.status){
                                -4 -> {
                                    //跳转完善资料
                                    ImproveRegisterDialog.newInstance()
                                        .also { it.onClickListener = object :ImproveRegisterDialog.OnDialogClickListener{
                                            // Reads the phone and code from the input fields when
                                            // the dialog button is tapped, not from the request
                                            // that was sent. It then passes them as one extra, so
                                            // PostRegisterRequestBean must be Serializable or
                                            // Parcelable for putExtra to accept it.
                                            override fun onPositive() {
                                                val postRegisterRequestBean = PostRegisterRequestBean()
                                                postRegisterRequestBean.mobile =edit_phone_num.text.toString().trim()
                                                postRegisterRequestBean.code=edit_smscode.text.toString().trim()
                                                //   跳转资料填写界面
                                                val intent =  Intent(activity,ImproveRegisterActivity::class.java)
                                                intent.putExtra("KEY_POSTREGISTERREQUESTBEAN",postRegisterRequestBean)
                                                startActivity(intent)
                                            }
                                        } }.show(childFragmentManager, "ImproveRegisterDialog")
                                }
                                -3 -> {
                                    showToast("账号审核缺少认证资料")
                                    //跳转至认证界面
                                  val intent =  Intent(activity,CertificateRegisterActivity::class.java)
                                    // Passes doctorId from the login response under KEY_DOCTOR_ID.
                                    intent.putExtra("KEY_DOCTOR_ID",responseData.doctorId)
                                    startActivity(intent)
                                }
                                -2 -> showToast("账号审核不通过")
                                -1 -> showToast("账号审核中")
                                else -> showToast("未知错误")
                            }
                        }
                    }

                }
                // Hides the loading indicator on failure too, so it never stays visible after a
                // response.
                Status.ERROR -> {
                    dismissPostLoading()
                    showToast(it.message)
                }
                Status.LOADING->{
                  //已经在调用接口前处理
                }
                else -> {
                }
            }
        })

    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.start_fetch_msgcode -> {
                // Checks for emptiness before trimming, so whitespace-only input passes here. The
                // length check below then rejects it, because its trimmed length is 0.
                if (edit_phone_num.text.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val phoneNumber = edit_phone_num.text.toString().trim()
                // Checks only for fewer than 11 characters after trimming. For example,
                // "1380013800" (10 characters) is rejected, while longer input passes.
                if (phoneNumber.length < 11) {
                    //手机号输入不够规范
                    showToast(R.string.phone_nonstrict)
                    return
                }
                //手机号填写了，且正确，触发申请验证码请求
                viewModel.startFetchSmsCode.value = phoneNumber
            }
            /*执行短信验证码登录逻辑*/
            R.id.login_button ->{
                if (edit_phone_num.text.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // Repeats the phone checks from the SMS-code branch, so login cannot be sent with
                // a phone number that the code request would have refused.
                val phoneNumber = edit_phone_num.text.toString().trim()
                if (phoneNumber.length < 11) {
                    //手机号输入不够规范
                    showToast(R.string.phone_nonstrict)
                    return
                }

                // Only checks that the code field is empty; its length and content are not
                // checked.
                if (edit_smscode.text.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                // Shows the loading indicator before the request. The postSmsLoginResponse
                // observer hides it on SUCCESS or ERROR, and its LOADING case does nothing.
                showPostLoading()
                viewModel.smsLoginRequest.value = PostSmsLoginRequestBean(
                    edit_phone_num.text.toString().trim(),
                    edit_smscode.text.toString().trim()
                )
            }
            /*跳转注册医生界面*/
            R.id.to_register ->{
                startActivity( Intent(activity,RegisterActivity::class.java))
            }
            /*跳转到医师经纪人介绍界面*/
            R.id.to_agent ->{
                startActivity( Intent(activity,ShowwebActivity::class.java)
                    .apply {
                        // Builds the page address by appending a fixed path to ApiManager.baseUrl,
                        // and passes it along with the title as extras.
                        putExtra("KEY_URL",ApiManager.baseUrl+"app/index/getBrokerIntroducePage.do")
                        putExtra("KEY_TITLE","医师经纪人")
                    })
            }

        }
    }
}
