/*
 * Runs the first registration step. Text watchers copy the phone, SMS code, password and
 * invitation code into the view model's postRegisterRequestBean as the user types. The SMS button
 * asks the view model for a code, and on success it starts a 60-second countdown on the button.
 * One phone-number check answers two callers, and fromEditText routes its result. When the typed
 * number reaches 11 characters, the result sets how the invitation code is shown. When the next
 * button asks, the result either shows the already-registered dialog or opens
 * ImproveRegisterActivity. The agreement link opens content that was fetched once in initView.
 */
package com.vellalor.doctorplus.ui.register

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.register.bean.PostCheckMobileResponseData
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.YesOrNoDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity<RegisterViewModel>(), View.OnClickListener {

    /**
     * Serves as both the number of ticks and the start of the label. onNext shows
     * countDownTotalSecond - t for t from 0 to 59, so the label runs 60, 59 … 1 before onComplete
     * resets it.
     */
    private val countDownTotalSecond = 60L
    /**
     * Tells the shared checkMobile response handler who asked. True means the phone field reached
     * 11 characters, so only the invitation-code UI is updated. False means the "next" button
     * asked, so the result decides between the already-registered dialog and moving on. It
     * starts true, so a result redelivered to a recreated screen only updates the invitation UI.
     */
    private var fromEditText = true

    override fun getContentViewId(): Int {
        return R.layout.activity_register
    }

    /**
     * Registers three observers: the SMS-code request, the phone-number check shared by two
     * callers, and the user agreement.
     */
    override fun subscribeUi(viewModel: RegisterViewModel) {
        viewModel.postSendSmsCodeLiveData.observe(this, object : Observer<Resource<Any>> {
            override fun onChanged(infoResource: Resource<Any>?) {
                infoResource?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            showToast(it.message)

                            // Disabling the button blocks a second SMS request while the countdown
                            // runs. Only onComplete enables it again.
                            findViewById<TextView>(R.id.start_fetch_msgcode).isEnabled = false

                            // Arguments are start 0, count 60, initial delay 0 and period 1
                            // second. The first tick arrives at once, the last about 59 seconds
                            // later, and the stream then completes.
                            Observable.intervalRange(
                                0,
                                countDownTotalSecond,
                                0,
                                1,
                                TimeUnit.SECONDS
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : io.reactivex.rxjava3.core.Observer<Long> {
                                    override fun onSubscribe(d: Disposable) {
                                        // Hands the timer's disposable to the base activity's
                                        // compositeDisposable so it can be disposed with the
                                        // others. If compositeDisposable is null, the safe call
                                        // skips adding it.
                                        compositeDisposable?.add(d)
                                    }

                                    override fun onNext(t: Long) {
                                        findViewById<TextView>(R.id.start_fetch_msgcode).text =
                                            String.format(
                                                Locale.getDefault(),
                                                "重新发送(%d)",
                                                countDownTotalSecond - t
                                            )
                                    }

                                    override fun onError(e: Throwable) {

                                    }

                                    // Restores the button after the last tick so the user can
                                    // request a new code.
                                    override fun onComplete() {
                                        findViewById<TextView>(R.id.start_fetch_msgcode).isEnabled =
                                            true

                                        findViewById<TextView>(R.id.start_fetch_msgcode).text = "获取"


                                    }
                                })
                        }

                        Status.ERROR -> {
                            showToast(it.message)
                        }

                        else -> {}
                    }
                }
            }
        })

        // Both the phone field and the next button feed this observer through
        // mViewModel.checkMobile. fromEditText is read when a result arrives, not when the request
        // was made.
        viewModel.postCheckMobileResponse.observe(
            this,
            object : Observer<Resource<PostCheckMobileResponseData>> {
                override fun onChanged(t: Resource<PostCheckMobileResponseData>?) {
                    when (t?.status) {
                        Status.SUCCESS -> {
                            dismissLoading()
                            t.data?.let {

                                if (!fromEditText) {
                                    // On the next-button path, code 1 shows the dialog. Any other
                                    // code moves on to the next screen.
                                    if (it.code == 1) {

                                        val yesOrNoDialog =
                                            YesOrNoDialog.onNewInstance(
                                                "该手机已注册，您可使用其他手机号继续注册",
                                                "前去登录",
                                                "继续注册"
                                            )
                                        yesOrNoDialog.setYesOrNoDialogClickListener(object :
                                            YesOrNoDialog.YesOrNoDialogClickListener {
                                            // The negative choice only closes the dialog, so the
                                            // user stays on this form and can change the number.
                                            override fun onYesOrNoDialogNegative() {
                                            }

                                            // The positive choice closes the registration screen.
                                            override fun onYesOrNoDialogPositive() {
                                                finish()
                                            }

                                        })
                                        yesOrNoDialog.show(
                                            supportFragmentManager,
                                            "YesOrNoDialog"
                                        )
                                    } else {
                                        val intent = Intent(
                                            this@RegisterActivity,
                                            ImproveRegisterActivity::class.java
                                        )
                                        // Passes the request bean, already filled in by the text
                                        // watchers, to the next screen. This screen then finishes,
                                        // so Back does not return to it.
                                        intent.putExtra(
                                            "KEY_POSTREGISTERREQUESTBEAN",
                                            mViewModel.postRegisterRequestBean
                                        )
                                        startActivity(intent)
                                        finish()
                                    }
                                } else {
                                    // On the phone-field path, only code 2 changes the invitation
                                    // UI. A non-zero inviteCode replaces the input with a fixed
                                    // label, and 0 brings the input back. With any other code, the
                                    // visibility stays as it was. The label's value is not written
                                    // into the bean's inviteCode.
                                    if (it.code == 2) {
                                        if (it.inviteCode != 0) {
                                            findViewById<EditText>(R.id.edit_invitation_code).visibility =
                                                View.GONE

                                            findViewById<TextView>(R.id.tv_invitation_code).visibility =
                                                View.VISIBLE

                                            findViewById<TextView>(R.id.tv_invitation_code).text =
                                                it.inviteCode.toString()
                                        } else {
                                            findViewById<EditText>(R.id.edit_invitation_code).visibility =
                                                View.VISIBLE

                                            findViewById<TextView>(R.id.tv_invitation_code).visibility =
                                                View.GONE
                                        }

                                    }
                                }
                            }
                        }

                        // Errors are handled the same way for both callers: the loading indicator
                        // is dismissed and the message is shown.
                        Status.ERROR -> {
                            dismissLoading()
                            showToast(t.message)
                        }

                        else -> {}
                    }
                }
            })

        // Only errors are acted on here. A successful agreement result stays in the live data, and
        // the to_user_agreement click reads it from there.
        viewModel.userAgreementResponse.observe(
            this,
            object : Observer<Resource<UserAgreementResponseData>> {
                override fun onChanged(t: Resource<UserAgreementResponseData>?) {
                    when (t?.status) {
                        Status.ERROR -> {
                            showToast(t.message)
                        }

                        else -> {}
                    }
                }
            })
    }

    override fun initView() {
        findViewById<EditText>(R.id.edit_phone_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The bean gets every edit. The check fires only when the length is exactly 11. Typing
            // a 12th character does not check again, and deleting back to 10 does not reset the
            // invitation UI.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    mViewModel.postRegisterRequestBean.mobile = it.toString()

                    if (it.toString().length == 11) {

                        // Set before the value is posted, because the response observer reads this
                        // flag when the check result arrives.
                        fromEditText = true
                        mViewModel.checkMobile.value = it.toString()

                    }
                }
            }

        })

        // The SMS code, password and invitation code are stored untrimmed as typed. All validation
        // waits for the next button.
        findViewById<EditText>(R.id.edit_smscode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    mViewModel.postRegisterRequestBean.code = it.toString()

                }
            }
        })

        findViewById<EditText>(R.id.edit_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    mViewModel.postRegisterRequestBean.pwd = it.toString()

                }
            }
        })

        findViewById<EditText>(R.id.edit_invitation_code).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    mViewModel.postRegisterRequestBean.inviteCode = it.toString()

                }
            }
        })

        // All five clickable views go to the single onClick below, which tells them apart by view
        // id.
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.to_user_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.start_fetch_msgcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_remember).setOnClickListener(this)
        findViewById<TextView>(R.id.next_button).setOnClickListener(this)

        // Starts the agreement fetch. Until it succeeds, the agreement link does nothing.
        mViewModel.startFetchUserAgreement.value = true
    }


    /**
     * On each ACTION_DOWN, the event and the currently focused view go to
     * ViewHelpers.hideKeyboard. The event then still goes through normal dispatch, so taps reach
     * their targets.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {

            if (ev.action == MotionEvent.ACTION_DOWN) {
                val v: View? = currentFocus
                ViewHelpers.hideKeyboard(ev, v, this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Accepts only ASCII a–z and A–Z. Accented or full-width letters return false.
     */
    private fun isCharLetter(c: Char): Boolean {
        return ((c in 'a'..'z') || (c in 'A'..'Z'))
    }

    /**
     * Returns true only when the text holds at least one ASCII digit (char codes 48..57) and one
     * ASCII letter. Other characters are ignored. For example, "abc123" → true, "abcdef" → false,
     * "123!@#" → false.
     */
    private fun checkTextHasNumAndLetter(text: String): Boolean {

        var isLetter = false
        var isNumber = false
        val array: CharArray = text.toCharArray()
        for (i in array.indices) {
            if (array[i].code in 48..57) {
                isNumber = true
            } else if (isCharLetter(array[i])) {
                isLetter = true
            }
        }
        return isNumber && isLetter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }

            // If the agreement has not loaded, or failed to load, value or data is null and the
            // click does nothing.
            R.id.to_user_agreement -> {

                val value = mViewModel.userAgreementResponse.value

                value?.data?.let {

                    val intent = Intent(this, ShowwebActivity::class.java)
                    intent.putExtra("KEY_URL_DATA", it.content)
                    startActivity(intent)
                }

            }

            R.id.start_fetch_msgcode -> {

                // The empty check uses the raw text, but the length check uses the trimmed text.
                // "1380013800" (10 digits) gets the phone_nonstrict toast. Only a minimum length
                // is enforced, so 12 or more characters are sent.
                if (findViewById<EditText>(R.id.edit_phone_num).text.isEmpty()) {
                    showToast("请输入手机号")
                } else {
                    val phoneNum =
                        findViewById<EditText>(R.id.edit_phone_num).text.toString().trim()

                    if (phoneNum.length < 11) {
                        showToast(R.string.phone_nonstrict)
                    } else {

                        // Only sends the request. The countdown starts in the SMS observer once
                        // the request succeeds.
                        mViewModel.startFetchSmsCode.value = phoneNum
                    }
                }


            }

            R.id.layout_remember -> {
                // The agreement flag lives in the view model. The check icon is redrawn from the
                // new value, so the icon and flag stay in step.
                mViewModel.rememberFlag = !mViewModel.rememberFlag

                findViewById<ImageView>(R.id.remember_flag).setImageResource(
                    if (mViewModel.rememberFlag) R.mipmap.icon_single_check_true else R.mipmap.icon_single_check_false
                )
            }

            // The checks run in order and the first failure returns with a toast: agreement
            // accepted, mobile present and at least 11 characters, SMS code present, password at
            // least 6 characters and mixing letters and digits. For example, "abc12" fails on
            // length, "abcdef" fails on the mix, and "abc123" passes.
            R.id.next_button -> {
                if (!mViewModel.rememberFlag) {
                    showToast("请同意服务协议.")
                    return
                }

                if (mViewModel.postRegisterRequestBean.mobile.isNullOrEmpty()) {
                    showToast("请输入手机号码.")
                    return
                } else {
                    // The untrimmed bean value is checked, so spaces count toward the 11 and
                    // longer numbers pass.
                    if (mViewModel.postRegisterRequestBean.mobile!!.length < 11) {
                        showToast("手机号码格式不符合规范，请检查.")
                        return
                    }
                }

                if (mViewModel.postRegisterRequestBean.code.isNullOrEmpty()) {
                    showToast("请获取验证码并输入.")
                    return
                }

                if (mViewModel.postRegisterRequestBean.pwd.isNullOrEmpty()) {
                    showToast("请输入密码.")
                    return
                } else {
                    if (mViewModel.postRegisterRequestBean.pwd!!.length < 6) {
                        showToast("密码长度不符合规范，请检查.")
                        return
                    }

                    // The !! is reached only after the isNullOrEmpty check above has ruled out
                    // null.
                    if (!checkTextHasNumAndLetter(mViewModel.postRegisterRequestBean.pwd!!)) {
                        showToast("密码格式不符合规范，请检查是否包含数字与字母.")
                        return
                    }


                }

                // Registration continues only through the checkMobile response. The loading
                // indicator is dismissed in both its SUCCESS and ERROR branches.
                showPostLoading()
                // Must be false before checkMobile is set, so that the response takes the
                // registered-or-continue branch instead of the invitation-UI branch.
                fromEditText = false
                mViewModel.checkMobile.value = mViewModel.postRegisterRequestBean.mobile
            }

        }
    }
}
