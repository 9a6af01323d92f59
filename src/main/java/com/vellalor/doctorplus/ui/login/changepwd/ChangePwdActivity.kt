/*
 * Runs the password reset screen that uses an SMS code. Button clicks feed the view model through
 * trigger values: the fetch-code button posts the phone number to startFetchSmsCode, and the
 * finish button checks the inputs, copies them into the view model's fields, then sets
 * startChangePwd. Two LiveData observers react to the results. The SMS observer locks the fetch
 * button behind a 60-second countdown, and the reset observer closes the screen on success.
 */
package com.vellalor.doctorplus.ui.login.changepwd

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.widget.tencentim.utils.ToastUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ChangePwdActivity : BaseActivity<ChangePwdViewModel>(), View.OnClickListener {
    /**
     * Length of the resend lockout in seconds, which is also the number of ticks emitted and the
     * first number shown.
     */
    private val countDownTotalSecond: Long = 60

    override  fun subscribeUi(viewModel: ChangePwdViewModel) {

        // Only SUCCESS starts the countdown, ERROR just shows the message, and any other status is
        // ignored.
        viewModel.postSendSmsCodeLiveData.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        showToast(it.message)
                        // The button stays disabled until the countdown completes, so further code
                        // requests cannot be clicked meanwhile.
                        findViewById<TextView>(R.id.start_fetch_msgcode).apply {
                            isEnabled = false
                        }

                        //倒计时60秒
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
                                    // Keeps the subscription in the shared compositeDisposable so
                                    // it can be disposed together with the activity's other
                                    // subscriptions.
                                    compositeDisposable?.add(d)
                                }

                                override fun onNext(t: Long) {
                                    // Shows the seconds left: tick 0 shows 60 and tick 59 shows 1.
                                    findViewById<TextView>(R.id.start_fetch_msgcode).text =
                                        String.format("重新发送(%d)", countDownTotalSecond - t)
                                }

                                override fun onError(e: Throwable) {
                                }

                                override fun onComplete() {
                                    // Runs after the last tick, re-enabling the button and
                                    // resetting its label to the fetch text.
                                    findViewById<TextView>(R.id.start_fetch_msgcode).apply {
                                        isEnabled = true
                                        text = "获取"
                                    }
                                }

                            })
                    }

                    Status.ERROR -> {
                        showToast(it.message)
                    }

                    else -> {
                    }
                }
            }
        })


        // A successful reset closes the screen. On error the screen stays open with the entered
        // values so the user can retry.
        viewModel.getChangePwdResponse.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        showToast(it.message)
                        finish()
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override  fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.start_fetch_msgcode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(this)
    }

    /**
     * 校验输入的密码中是否包含数字、字母
     */
    private fun checkTextHasNumAndLetter(str: String): Boolean {
        // Scans every character and sets a flag for each class. The result needs both flags, so
        // "abc123" gives true, "abcdef" gives false and an empty string gives false.
        var isNumber = false
        var isLetter = false
        if (str.length > 0) {
            for (index in 0 until str.length) {
                val c = str.get(index)
                if ('0'.toInt() <= c.toInt() && c.toInt() <= '9'.toInt()) {
                    isNumber = true
                } else if (isCharLetter(c)) {
                    isLetter = true
                }
            }
        }
        return isNumber && isLetter
    }

    /**
     * Only ASCII letters count, so letters such as 'é' or Chinese characters do not meet the
     * letter requirement.
     */
    private fun isCharLetter(c: Char): Boolean {
        return 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z'
    }

    override  fun onClick(v: View?) {
        when (v?.id) {
            // The phone number is the only input needed to request a code. Empty input stops here
            // with a toast.
            R.id.start_fetch_msgcode -> {
                findViewById<EditText>(R.id.edit_phone_num).let {
                    if (TextUtils.isEmpty(it.text.toString())) {
                        ToastUtil.toastShortMessage("请输入手机号")
                        return
                    }
                    mViewModel.startFetchSmsCode.value = it.text.toString()
                }
            }

            R.id.back -> {
                finish()
            }

            // Checks run in this order: phone, code, password present, length, then character mix.
            // The first failure shows its message and returns without touching the view model.
            R.id.tv_finish -> {
                findViewById<EditText>(R.id.edit_phone_num).let {
                    if (TextUtils.isEmpty(it.text.toString())) {
                        ToastUtil.toastShortMessage("请输入手机号")
                        return
                    }
                }

                findViewById<EditText>(R.id.edit_smscode).let {
                    if (TextUtils.isEmpty(it.text.toString())) {
                        ToastUtil.toastShortMessage("请输入验证码")
                        return
                    }
                }

                findViewById<EditText>(R.id.edit_password).let {
                    if (TextUtils.isEmpty(it.text.toString())) {
                        ToastUtil.toastShortMessage("请输入新密码")
                        return
                    }
                }

                // A six-character password such as "abc12x" passes this rule, while "ab1" is
                // rejected here before the mix check runs.
                if (findViewById<EditText>(R.id.edit_password).text.toString().length<6) {
                    showToast("密码长度不符合规范，请检查.")
                    return
                }
                if (!checkTextHasNumAndLetter(findViewById<EditText>(R.id.edit_password).text.toString())) {
                    showToast("密码格式不符合规范，请检查是否包含数字与字母.")
                    return
                }

                mViewModel.mobile = findViewById<EditText>(R.id.edit_phone_num).text.toString()
                mViewModel.code = findViewById<EditText>(R.id.edit_smscode).text.toString()
                mViewModel.newPwd = findViewById<EditText>(R.id.edit_password).text.toString()
                // Both password fields are read from the same input, so they are always equal.
                mViewModel.newPwd2 = findViewById<EditText>(R.id.edit_password).text.toString()
                // The trigger is set last, so mobile, code and both passwords are already assigned
                // when it fires.
                mViewModel.startChangePwd.value = true
            }

            else -> {
            }
        }
    }

    override  fun getContentViewId(): Int {
        return R.layout.activity_change_password
    }
}
