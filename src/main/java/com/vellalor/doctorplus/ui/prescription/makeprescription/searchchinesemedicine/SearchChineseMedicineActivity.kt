package com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.adapter.SearchChineseMedicineAdapter
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_search_chinese_medicine.*

/**
 * 中药搜索: searches the Chinese medicines by name or pinyin as the doctor types, and returns the
 * chosen one to the caller under KEY_RESUEST_DRUG_DATA.
 */
class SearchChineseMedicineActivity : BaseActivity<SearchChineseMedicineViewModel>() {

    companion object {
        const val KEY_RESUEST_DRUG_DATA = "KEY_RESUEST_DRUG_DATA"
    }

    private lateinit var searchAdapter: SearchChineseMedicineAdapter

    override fun getContentViewId(): Int = R.layout.activity_search_chinese_medicine

    override fun subscribeUi(viewModel: SearchChineseMedicineViewModel) {
        viewModel.chineseMedicineResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        // A reply to an older query is dropped, so the list always matches the box.
                        if (mViewModel.startGetChineseMedicine.value != search_keyword.text.toString().trim()) return@let
                        search_tip.visibility = if (data.list.isEmpty() && mViewModel.startGetChineseMedicine.value!!.isNotEmpty()) View.VISIBLE else View.GONE
                        searchAdapter.setNewData(data.list.toMutableList())
                    }
                }
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })
    }

    override fun initView() {
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerLine())
        searchAdapter = SearchChineseMedicineAdapter(mutableListOf())
        searchAdapter.setOnItemClickListener { adapter, _, position ->
            val medicine = adapter.getItem(position) as ChineseMedicine
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESUEST_DRUG_DATA, medicine))
            finish()
        }
        recyclerview.adapter = searchAdapter

        search_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel.startGetChineseMedicine.value = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ViewHelpers.hideKeyboard(ev, currentFocus, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back, R.id.cancel -> finish()
        }
    }
}
