package com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine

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
import com.vellalor.doctorplus.ui.prescription.adapter.SearchWesternMedicineAdapter
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_search_western_medicine.*

/**
 * 西药搜索: searches the western medicines by name or pinyin as the doctor types. A chosen medicine
 * goes to AddWesternMedicineActivity for its usage and comes back to the caller under
 * KEY_RESULT_MEDICINE_DATA; with KEY_SKIP_USAGE (adding a drug template) it is returned at once.
 */
class SearchWesternMedicineActivity : BaseActivity<SearchWesternMedicineViewModel>() {

    companion object {
        const val KEY_STORE_NO = "KEY_STORE_NO"
        const val KEY_ORDERSOURCE = "KEY_ORDERSOURCE"
        const val KEY_SKIP_USAGE = "KEY_SKIP_USAGE"
    }

    private val addUsageRequestCode = 0x1301
    private var skipUsage = false
    private lateinit var searchAdapter: SearchWesternMedicineAdapter

    override fun getContentViewId(): Int = R.layout.activity_search_western_medicine

    override fun subscribeUi(viewModel: SearchWesternMedicineViewModel) {
        viewModel.westernMedicineResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        // A reply to an older query is dropped, so the list always matches the box.
                        if (mViewModel.appStrQuery != search_keyword.text.toString().trim()) return@let
                        search_tip.text = data.text
                        search_tip.visibility = if (data.text.isEmpty()) View.GONE else View.VISIBLE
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
        mViewModel.storeno = intent.getStringExtra(KEY_STORE_NO)
        mViewModel.orderSource = intent.getStringExtra(KEY_ORDERSOURCE)
        skipUsage = intent.getBooleanExtra(KEY_SKIP_USAGE, false)

        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerLine())
        // Without a store there is no stock to show, so factory and stock are hidden.
        searchAdapter = SearchWesternMedicineAdapter(mViewModel.storeno.isNullOrEmpty(), mutableListOf())
        searchAdapter.setOnItemClickListener { adapter, _, position ->
            val medicine = adapter.getItem(position) as WesternMedicine
            // Only the rows drawn as available can be chosen: in the library, and in stock when
            // a store's stock is shown.
            if (medicine.flag != 1 || (!mViewModel.storeno.isNullOrEmpty() && medicine.goodsqty == 0L)) {
                return@setOnItemClickListener
            }
            if (skipUsage) {
                setResult(Activity.RESULT_OK, Intent().putExtra(AddWesternMedicineActivity.KEY_RESULT_MEDICINE_DATA, medicine))
                finish()
            } else {
                val intent = Intent(this, AddWesternMedicineActivity::class.java)
                intent.putExtra(AddWesternMedicineActivity.KEY_MEDICINE_DATA, medicine)
                intent.putExtra(AddWesternMedicineActivity.KEY_STORE_NO, mViewModel.storeno)
                intent.putExtra(AddWesternMedicineActivity.KEY_ORDERSOURCE, mViewModel.orderSource)
                startActivityForResult(intent, addUsageRequestCode)
            }
        }
        recyclerview.adapter = searchAdapter

        search_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel.appStrQuery = s.toString().trim()
                mViewModel.startGetWesternMedicine.value = true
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The medicine with its usage is passed on to this screen's caller as it came.
        if (requestCode == addUsageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back, R.id.cancel -> finish()
        }
    }
}
