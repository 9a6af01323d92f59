/*
 * Shows a status screen where the back arrow, the complete button and the system back key all lead
 * to the login screen. Every route goes through onBackPressed, which starts LoginActivity in a
 * cleared task and finishes this activity.
 */
package com.vellalor.doctorplus.ui.register.showstatus

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.login.LoginActivity

class ShowstatusActivity : BaseActivity<ShowstatusViewModel>(), View.OnClickListener {
    override fun getContentViewId(): Int {
        return R.layout.activity_showstatus
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this@ShowstatusActivity);
        findViewById<TextView>(R.id.cpmplete).setOnClickListener(this@ShowstatusActivity);
    }

    override fun subscribeUi(viewModel: ShowstatusViewModel) {

    }

    override fun onBackPressed() {
        val intent = Intent(this@ShowstatusActivity, LoginActivity::class.java)
        // CLEAR_TASK combined with NEW_TASK removes every activity in the task, so pressing back
        // on the login screen cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cpmplete -> {
                onBackPressed()
            }
            R.id.back -> {
                onBackPressed()
            }
        }
    }


}
