/*
 * Hosts the login screen, where an SMS-code fragment and a password fragment share LoginViewModel
 * inside a ViewPager driven by a sliding tab bar. During setup on Android M and later, it requests
 * storage, camera and audio permissions if any is missing. It then clears push state by unbinding,
 * deleting the alias and tags, and stopping WindowShowService. Every touch-down hides the keyboard
 * before normal dispatch. The permission result shows a toast when any grant is missing.
 */
package com.vellalor.doctorplus.ui.login

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import cn.jpush.android.api.JPushInterface

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.login.password.PasswordFragment
import com.vellalor.doctorplus.ui.login.smscode.SmscodeFragment
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.slidingtab.SlidingTabLayout
import com.vellalor.doctorplus.window.WindowShowService

class LoginActivity: BaseActivity<LoginViewModel>() {
    /**
     * All four permissions are checked and requested together under one request code, so denying
     * any one of them leads to the same toast.
     */
    private val permissionList = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO)
    private val permissionRequestCode = 4177


    override fun getContentViewId() = R.layout.activity_login

    override fun subscribeUi(viewModel: LoginViewModel) {
    }


    override fun initView() {
        val fragments = arrayOf<BaseFragment<LoginViewModel>>(
            SmscodeFragment.onNewInstance(),
            PasswordFragment.onNewInstance())
        val pager = findViewById<ViewPager>(R.id.viewpager)
        pager.adapter = TabAdapter(supportFragmentManager,
            fragments.asList(),
            listOf("手机号登录", "账号密码登录"))
        findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(findViewById<ViewPager>(R.id.viewpager))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This starts true and is ANDed with each permission's check, so a single missing
            // permission such as RECORD_AUDIO makes it false and triggers one request for the
            // whole array.
            var checkPermissionSuccess = true
            permissionList.toList().forEach {
                checkPermissionSuccess = checkPermissionSuccess && ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }
            if (!checkPermissionSuccess) ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode)
        }


        //退出登陆时清除别名
        BaseApplication.setBindJpush(false)
        JPushInterface.deleteAlias(this, 10086)
        JPushInterface.cleanTags(this, 10088)
        stopService(Intent(this, WindowShowService::class.java))
    }

    override fun onClick(v: View) {
    }

    /**
     * This runs only on ACTION_DOWN and before any view receives the event, so hideKeyboard sees
     * the touch and the current focus. The event is still passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            ViewHelpers.hideKeyboard(ev, v, this)
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            // Denials under other request codes go to the superclass, and only this screen's own
            // code can raise the toast.
            permissionRequestCode -> if (!checkHasPermission(grantResults)) showToast("请允许使用相机权限.")
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * An empty result array counts as not granted, so the toast also appears when no results come
     * back.
     */
    private fun checkHasPermission(grantResults: IntArray)
            = grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
