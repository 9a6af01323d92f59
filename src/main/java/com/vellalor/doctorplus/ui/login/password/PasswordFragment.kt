/*
 * Handles password sign-in. A tap on login checks the mobile number and the password, shows a
 * loading state and writes a PostPasswordLoginRequestBean into passwordLoginRequest. The observer
 * of postPasswordLoginResponse closes the loading state and then routes by the answer. A non-empty
 * app_token opens HomeActivity. Without one, the account's status chooses between completing the
 * profile, sending certificates and a message about the review. Error results only show the
 * server's message.
 */
package com.vellalor.doctorplus.ui.login.password

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.login.LoginViewModel
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.ui.login.changepwd.ChangePwdActivity
import com.vellalor.doctorplus.ui.register.RegisterActivity
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.certificate.CertificateRegisterActivity
import com.vellalor.doctorplus.ui.register.dialog.ImproveRegisterDialog
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterActivity

import kotlinx.android.synthetic.main.fragment_login_password.*

/**
 * @ 功能描述：账号密码登录Fragment
 *
 * The password tab of LoginActivity, beside SmscodeFragment and sharing its LoginViewModel:
 * signs in with the mobile number and password, then goes where the doctor's state leads, as
 * the SMS sign-in does.
 */
class PasswordFragment : BaseFragment<LoginViewModel>() {

    companion object {

        fun onNewInstance(): PasswordFragment {
            return PasswordFragment()
        }
    }

    // Returning true asks the base class for the view model shared with the host activity rather
    // than one for this fragment alone.
    override fun isShareViewModel(): Boolean = true

    override fun getContentViewId(): Int = R.layout.fragment_login_password

    override fun initView() {
        // The check mark is drawn from the view model's rememberFlag whenever the view is built,
        // so a choice made earlier is shown again.
        remember_flag.setImageResource(if (viewModel.rememberFlag) R.mipmap.icon_single_check_true else R.mipmap.icon_single_check_false)
        layout_remember.setOnClickListener(this)
        login_button.setOnClickListener(this)
        to_register.setOnClickListener(this)
        forget_password.setOnClickListener(this)
    }

    override fun subscribeUi(viewModel: LoginViewModel) {
        /*账号密码登录*/
        viewModel.postPasswordLoginResponse.observe(this, Observer {
            // A null value carries no status, so it is skipped and the loading state stays as it
            // is.
            if (it == null) {
                return@Observer
            }
            when (it.status) {
                Status.SUCCESS -> {
                    // The loading state is closed before any routing, so every success branch
                    // below starts without it.
                    dismissPostLoading()
                    val responseData = it.data
                    if (responseData != null) {
                        //过审核，判断app_token是否存在，存在则代表登录成功
                        if (!responseData.app_token.isNullOrEmpty()) {
                            //登录成功，跳转到主页面
                            startActivity(Intent(activity, HomeActivity::class.java))
                            // Finishing the host activity keeps back on the home screen from
                            // returning to sign-in.
                            activity?.finish()
                        } else {
                            // With no token, the status decides: -4 offers to complete the
                            // profile, -3 opens the certificate step, -2 and -1 only tell the
                            // review result, and any other value shows an unknown error.
                            when (responseData.status) {
                                -4 -> {
                                    //跳转完善资料
                                    ImproveRegisterDialog.newInstance()
                                        .also {
                                            it.onClickListener = object : ImproveRegisterDialog.OnDialogClickListener {
                                                override fun onPositive() {
                                                    // The mobile number and password are read when the
                                                    // dialog button is tapped, not when the response
                                                    // arrived, so edits made in between are carried
                                                    // over.
                                                    val postRegisterRequestBean = PostRegisterRequestBean()
                                                    postRegisterRequestBean.mobile = edit_account.text.toString().trim()
                                                    postRegisterRequestBean.pwd = edit_password.text.toString()
                                                    val intent = Intent(activity, ImproveRegisterActivity::class.java)
                                                    intent.putExtra(ImproveRegisterActivity.KEY_POSTREGISTERREQUESTBEAN, postRegisterRequestBean)
                                                    startActivity(intent)
                                                }
                                            }
                                        }.show(childFragmentManager, "ImproveRegisterDialog")
                                }
                                -3 -> {
                                    showToast("账号审核缺少认证资料")
                                    //跳转至认证界面
                                    val intent = Intent(activity, CertificateRegisterActivity::class.java)
                                    // The doctor's id from the response tells the certificate
                                    // screen which account the documents belong to.
                                    intent.putExtra(CertificateRegisterActivity.KEY_DOCTOR_ID, responseData.doctorId)
                                    startActivity(intent)
                                }
                                -2 -> showToast("账号审核不通过")
                                -1 -> showToast("账号审核中")
                                else -> showToast("未知错误")
                            }
                        }
                    }
                }
                Status.ERROR -> {
                    dismissPostLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            /*执行账号密码登录逻辑*/
            R.id.login_button -> {
                // The empty check looks at the untrimmed text, so an entry of only spaces passes
                // it but then trims to length 0 and fails the length check below.
                if (edit_account.text.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val account = edit_account.text.toString().trim()
                // Only a minimum of 11 characters is enforced; a longer entry, or one that is not
                // all digits, still goes to the server.
                if (account.length < 11) {
                    //手机号输入不够规范
                    showToast(R.string.phone_nonstrict)
                    return
                }
                if (edit_password.text.isEmpty()) {
                    showToast("请输入密码")
                    return
                }
                showPostLoading()
                // The remember choice travels with the request, so the view model sees what the
                // doctor chose at the moment of sign-in.
                viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean(
                    account,
                    edit_password.text.toString(),
                    viewModel.rememberFlag
                )
            }
            /*记住密码*/
            R.id.layout_remember -> {
                // Toggling only changes the flag and the icon; nothing is sent until the next
                // sign-in.
                viewModel.rememberFlag = !viewModel.rememberFlag
                remember_flag.setImageResource(if (viewModel.rememberFlag) R.mipmap.icon_single_check_true else R.mipmap.icon_single_check_false)
            }
            /*跳转注册医生界面*/
            R.id.to_register -> {
                startActivity(Intent(activity, RegisterActivity::class.java))
            }
            /*忘记密码，用短信验证码重置*/
            R.id.forget_password -> {
                startActivity(Intent(activity, ChangePwdActivity::class.java))
            }
        }
    }
}
