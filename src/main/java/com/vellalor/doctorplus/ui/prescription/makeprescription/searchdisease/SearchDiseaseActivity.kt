package com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease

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
import com.vellalor.doctorplus.ui.prescription.adapter.SearchDiseaseAdapter
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_search_disease.*

/**
 * 诊断搜索: searches the diseases by pinyin code or name as the doctor types (the closer matches of
 * firstList above those of secondList) and returns the one added under KEY_RESULT_DISEASE_DATA.
 */
class SearchDiseaseActivity : BaseActivity<SearchDiseaseViewModel>() {

    companion object {
        const val KEY_RESULT_DISEASE_DATA = "KEY_RESULT_DISEASE_DATA"
    }

    private lateinit var searchAdapter: SearchDiseaseAdapter

    override fun getContentViewId(): Int = R.layout.activity_search_disease

    override fun subscribeUi(viewModel: SearchDiseaseViewModel) {
        viewModel.diseaseResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        // A reply to an older query is dropped, so the list always matches the box.
                        if (mViewModel.startGetDisease.value != search_keyword.text.toString().trim()) return@let
                        val list = mutableListOf<Disease>()
                        list.addAll(data.firstList)
                        list.addAll(data.secondList)
                        search_tip.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        searchAdapter.setNewData(list)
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
        searchAdapter = SearchDiseaseAdapter(mutableListOf())
        searchAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_add_disease) {
                val disease = adapter.getItem(position) as Disease
                setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT_DISEASE_DATA, disease))
                finish()
            }
        }
        recyclerview.adapter = searchAdapter

        search_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel.startGetDisease.value = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        // An empty query lists the diseases to choose from before anything is typed.
        mViewModel.startGetDisease.value = ""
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
