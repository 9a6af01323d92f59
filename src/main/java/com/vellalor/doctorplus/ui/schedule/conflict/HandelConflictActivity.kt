/*
 * Shows a read-only list handed in through the intent. The orders under "KEY_CONFLICT_LIST" go
 * straight to ConflictOrderAdapter, and the back button is the only action.
 */
package com.vellalor.doctorplus.ui.schedule.conflict

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.schedule.conflict.adapter.ConflictOrderAdapter
import com.vellalor.doctorplus.ui.schedule.normal.bean.ConflictOrderBean
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_handel_conflict.*

/**
 * The booked orders that a schedule change would leave without a place (KEY_CONFLICT_LIST), for
 * the doctor to handle before saving again.
 */
class HandelConflictActivity : BaseActivity<HandelConflictViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_handel_conflict

    override fun initView() {
        // The as? cast gives null when the extra is absent or of another type, and the adapter is
        // then built with null data.
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("KEY_CONFLICT_LIST") as? ArrayList<ConflictOrderBean>
        conflict_recyclerview.layoutManager = LinearLayoutManager(this)
        conflict_recyclerview.addItemDecoration(DividerLine())
        conflict_recyclerview.adapter = ConflictOrderAdapter(list)
        back.setOnClickListener(this)
    }

    // There is nothing to observe, since the view model loads no data.
    override fun subscribeUi(viewModel: HandelConflictViewModel) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
