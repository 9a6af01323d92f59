/*
 * Holds the settings screen: the version name, a customer-service number that opens the dialer,
 * and signing out. Signing out asks for confirmation, shows a loading state and sets startLogout.
 * When logoutResponse reports success, the stored token is cleared, the IM session is ended and
 * the task is restarted at LoginActivity; on error only the message is shown and the session stays
 * as it was.
 */
package com.vellalor.doctorplus.ui.home.mine.setting

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import com.tencent.imsdk.TIMManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.YesOrNoDialog
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置: the app's version (about), a call to customer service, and signing out, which ends the
 * session at the server and in IM and goes back to the login screen (that screen unbinds the push
 * alias).
 */
class SettingActivity : BaseActivity<SettingViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_setting

    override fun initView() {
        back.setOnClickListener(this)
        layout_customer_service.setOnClickListener(this)
        logout.setOnClickListener(this)
        // The version name is read from the installed package and shown with a leading "v".
        version_name.text = String.format("v%s", packageManager.getPackageInfo(packageName, 0).versionName)
        customer_service_phone.text = getString(R.string.home_customer_service_phone)
    }

    override fun subscribeUi(viewModel: SettingViewModel) {
        viewModel.logoutResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // Clearing the token before leaving means the login screen starts without the
                    // old session.
                    NonCachedSharedPreferencesManager.token = ""
                    // The IM logout is given no callback, so its result is not waited for before
                    // moving on.
                    TIMManager.getInstance().logout(null)
                    BaseApplication.imConnected = false
                    val intent = Intent(this, LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                    // back from the login screen cannot return to the signed-in screens.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.layout_customer_service -> {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.home_customer_service_phone))))
            }
            R.id.logout -> {
                // The request is only sent when the doctor confirms; choosing no just closes the
                // dialog.
                val dialog = YesOrNoDialog.onNewInstance("确定退出登录吗？")
                dialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                    override fun onYesOrNoDialogPositive() {
                        showPostLoading()
                        mViewModel.startLogout.value = true
                    }

                    override fun onYesOrNoDialogNegative() {
                    }
                })
                dialog.show(supportFragmentManager, "YesOrNoDialog")
            }
        }
    }
}
