/*
 * Hosts a two-tab screen for choosing a store, with the entity-store and virtual-store fragments
 * under a tab strip linked to the view pager. Every touch passes through dispatchTouchEvent. At
 * the start of each gesture it asks ViewHelpers to hide the keyboard before normal dispatch. The
 * back control finishes the activity.
 */
package com.vellalor.doctorplus.ui.share.selectstore

import android.view.MotionEvent
import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.share.selectstore.entity.SelectEntityStoreFragment
import com.vellalor.doctorplus.ui.share.selectstore.virtual.SelectVirtualStoreFragment
import com.vellalor.doctorplus.util.ViewHelpers
import kotlinx.android.synthetic.main.activity_select_store.*

class SelectStoreActivity : BaseActivity<SelectStoreViewModel>(), View.OnClickListener {


    override fun getContentViewId(): Int {
        return R.layout.activity_select_store
    }

    override fun initView() {
        // Titles pair with fragments by list position.
        val slidingTabAdapter = TabAdapter(supportFragmentManager, listOf(SelectEntityStoreFragment.onNewInstance(), SelectVirtualStoreFragment.onNewInstance()), listOf("康源药店", "康源云端药店"))
        viewpager.adapter = slidingTabAdapter
        tablayout.setViewPager(viewpager)
        back.setOnClickListener(this)
    }

    override fun subscribeUi(viewModel: SelectStoreViewModel) {
    }

    /**
     * 当点击到其他区域的时候，隐藏键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Checking only ACTION_DOWN runs the keyboard step once per gesture rather than on every
        // move event.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ViewHelpers.hideKeyboard(ev, currentFocus, this)
        }
        // Super is called for every event, so the keyboard step never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Internal visibility keeps this result key within the module.
         */
        internal const val KEY_RESULT_STORE = "KEY_RESULT_STORE"
    }

}
