/*
 * Shows one fan's nickname and mobile number, taken from a FansResponseBean carried in the
 * launching intent. launch stores the bean under KEY_BEAN and initView reads it back under the
 * same key, so the screen has to be started through launch or with an equivalent extra. The back
 * button closes the screen.
 */
package com.vellalor.doctorplus.ui.home.history.fans.detail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean

class FansDetailActivity : BaseActivity<FansDetailViewModel>(), View.OnClickListener {

    private lateinit var bean: FansResponseBean

    companion object {

        const val KEY_BEAN = "KEY_BEAN"

        /**
         * Callers go through this helper so the extra is stored under the key that initView reads.
         */
        fun launch(context: Context, bean: FansResponseBean) {
            val intent = Intent(context, FansDetailActivity::class.java)
            intent.putExtra(KEY_BEAN, bean)
            context.startActivity(intent)
        }
    }

    override fun subscribeUi(viewModel: FansDetailViewModel) {

    }

    override fun initView() {
        // bean is lateinit, so it is assigned here before the two text views read it.
        bean = intent.getParcelableExtra(KEY_BEAN)
        findViewById<TextView>(R.id.nickname).text = bean.nickName
        findViewById<TextView>(R.id.phone).text = bean.mobile

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_fans_detail
    }
}
