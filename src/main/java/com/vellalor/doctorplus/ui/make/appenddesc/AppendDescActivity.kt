/*
 * Lets the user build a description from three tag groups (list, frequency, usage) plus a
 * free-text note, and returns it to the caller as one string result. initView first parses the
 * earlier description passed in the intent. It then wires each group's tag list and input box, and
 * finally triggers the advice fetch. The observer in subscribeUi fills the tag lists and restores
 * the earlier choices. In each group a selected tag and the custom input box exclude each other,
 * and commit joins one value per group with KEY_SPLIT, then appends the optional note.
 */
package com.vellalor.doctorplus.ui.make.appenddesc

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.make.appenddesc.adapter.AppendDescAdapter
import com.vellalor.doctorplus.ui.make.appenddesc.bean.DoctorDescBean
import com.vellalor.doctorplus.util.ViewHelpers
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.activity_append_desc.*

class AppendDescActivity : BaseActivity<AppendDescViewModel>(), View.OnClickListener {

    // The old description is read from the incoming intent and the result is sent back in the
    // result intent. Both strings use the same format, so a result can be passed back in later as
    // KEY_OLD_DESC.
    companion object {
        // 返回的描述结果
        const val KEY_RESULT_DESC = "KEY_RESULT_DESC"
        // 旧的描述
        const val KEY_OLD_DESC = "KEY_OLD_DESC"
        // 分隔符
        const val SPLIT_KEY = "&&"
    }

    // 用全角逗号加分隔符来分割
    private val KEY_SPLIT = "，${SPLIT_KEY}"
    // One adapter per group. Each holds DoctorDescBean items whose selected flag the click and
    // focus handlers keep to at most one true per list.
    private lateinit var listDescAdapter: AppendDescAdapter
    private lateinit var frequencyAdapter: AppendDescAdapter
    private lateinit var usageAdapter: AppendDescAdapter
    // Pieces of the earlier description in the order list, frequency, usage, note, or null when
    // there was none. It is set at the start of initView, before the fetch is triggered, so the
    // observer can use it to preselect tags.
    private var oldSplit: List<String>? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_append_desc
    }

    override fun subscribeUi(viewModel: AppendDescViewModel) {
        // 获取医生建议
        viewModel.doctorAdviceResponseData.observe(this, Observer {
            // A null resource or status is ignored, so the loading indicator stays until a real
            // status arrives.
            if (it == null || it.status == null) return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    it.data?.let { data ->
                        var list: String = ""
                        var frequency: String = ""
                        var usage: String = ""
                        var other: String = ""
                        // Restores the earlier choices. For example, "A，&&B，&&C，&&note。" splits
                        // into ["A","B","C","note。"]. getOrNull leaves missing pieces empty.
                        if (oldSplit != null && oldSplit!!.isNotEmpty()) {
                            list = oldSplit?.getOrNull(0) ?: ""
                            frequency = oldSplit?.getOrNull(1) ?: ""
                            usage = oldSplit?.getOrNull(2) ?: ""
                            // Commit ends the note with "。", so it is removed here. With no note
                            // the last piece is "", which gives an empty note.
                            other = oldSplit?.getOrNull(3)?.removeSuffix("。") ?: ""
                        }

                        var isContainsList = false
                        val listList = arrayListOf<DoctorDescBean>()
                        for (item in data.list) {
                            // An empty saved value never selects a tag. Otherwise only an exact
                            // match with a tag selects it, so at most the equal tags are marked.
                            val isSelect = if (list.isEmpty()) false else item == list
                            if (isSelect) isContainsList = true
                            listList.add(DoctorDescBean(item, isSelect))
                        }
                        listDescAdapter.setNewData(listList)
                        // The saved value matches no tag, so it must have been typed. It is put
                        // back into the input box with the highlighted style that the box shows
                        // while it is in use.
                        if (list.isNotEmpty() && !isContainsList) {
                            edit_list.setBackgroundColor(0xFF1AAD19.toInt())
                            edit_list.setTextColor(0xFFFFFFFF.toInt())
                            edit_list.setHintTextColor(0xFFFFFFFF.toInt())
                            edit_list.setText(list)
                        }

                        var isContainsFrequency = false
                        val frequencyList = arrayListOf<DoctorDescBean>()
                        for (item in data.frequencyList) {
                            val isSelect = if (frequency.isEmpty()) false else item == frequency
                            if (isSelect) isContainsFrequency = true
                            frequencyList.add(
                                DoctorDescBean(item, isSelect)
                            )
                        }
                        frequencyAdapter.setNewData(frequencyList)
                        if (frequency.isNotEmpty() && !isContainsFrequency) {
                            edit_frequency.setBackgroundColor(0xFF1AAD19.toInt())
                            edit_frequency.setTextColor(0xFFFFFFFF.toInt())
                            edit_frequency.setHintTextColor(0xFFFFFFFF.toInt())
                            edit_frequency.setText(frequency)
                        }

                        var isContainsUsage = false
                        val usageList = arrayListOf<DoctorDescBean>()
                        for (item in data.usageList) {
                            val isSelect = if (usage.isEmpty()) false else item == usage
                            if (isSelect) isContainsUsage = true
                            usageList.add(
                                DoctorDescBean(item, isSelect)
                            )
                        }
                        usageAdapter.setNewData(usageList)
                        if (usage.isNotEmpty() && !isContainsUsage) {
                            edit_usage.setBackgroundColor(0xFF1AAD19.toInt())
                            edit_usage.setTextColor(0xFFFFFFFF.toInt())
                            edit_usage.setHintTextColor(0xFFFFFFFF.toInt())
                            edit_usage.setText(usage)
                        }
                        // The note has no tags, so it is always restored as text, even when empty.
                        edit_other.setText(other)
                    }

                }
                // On failure the tag lists stay empty and the server message is shown.
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        // An empty extra gives null rather than a list with one empty piece, so nothing is
        // preselected.
        oldSplit = intent.getStringExtra(KEY_OLD_DESC)!!.let {
            if (it.isNotEmpty()) {
                it.split(KEY_SPLIT)
            } else null
        }
        list_recyclerview.layoutManager = FlexboxLayoutManager(this)
        listDescAdapter = AppendDescAdapter(null)
        // Selecting a tag makes it the group's only selected item. Focus is then taken from the
        // boxes and this box is shown unhighlighted. Any text it holds stays, but commit ignores
        // it because a tag is selected.
        listDescAdapter.setOnItemClickListener { adapter, view, position ->
            // 点击标签
            val newList = listDescAdapter.data
            newList.forEach { it.selected = false }
            newList[position].selected = true
            listDescAdapter.setNewData(newList)
            clearFocus() // 取消焦点
            edit_list.setBackgroundColor(0xFFF3F3F3.toInt()) // 恢复浅灰背景
            edit_list.setTextColor(0xFF333333.toInt())
            edit_list.setHintTextColor(0xFF999999.toInt())
        }
        list_recyclerview.adapter = listDescAdapter
        // Focusing the box deselects every tag in the group, so commit falls back to the typed
        // text. Losing focus changes nothing here.
        edit_list.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // 输入框获得焦点时取消标签选中
                val newList = listDescAdapter.data
                newList.forEach { it.selected = false }
                listDescAdapter.setNewData(newList)
                edit_list.setBackgroundColor(0xFF1AAD19.toInt()) // 高亮输入框
                edit_list.setTextColor(0xFFFFFFFF.toInt())
                edit_list.setHintTextColor(0xFFFFFFFF.toInt())
            }
        }


        frequency_recyclerview.layoutManager = FlexboxLayoutManager(this)
        frequencyAdapter = AppendDescAdapter(null)
        // Same exclusive tag selection as the list group, applied to frequency.
        frequencyAdapter.setOnItemClickListener { adapter, view, position ->
            // 点击标签
            val newList = frequencyAdapter.data
            newList.forEach { it.selected = false }
            newList[position].selected = true
            frequencyAdapter.setNewData(newList)
            clearFocus() // 取消焦点
            edit_frequency.setBackgroundColor(0xFFF3F3F3.toInt()) // 恢复浅灰背景
            edit_frequency.setTextColor(0xFF333333.toInt())
            edit_frequency.setHintTextColor(0xFF999999.toInt())
        }
        frequency_recyclerview.adapter = frequencyAdapter
        // Same rule as the list box: typing in frequency replaces any tag choice.
        edit_frequency.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // 输入框获得焦点时取消标签选中
                val newList = frequencyAdapter.data
                newList.forEach { it.selected = false }
                frequencyAdapter.setNewData(newList)
                edit_frequency.setBackgroundColor(0xFF1AAD19.toInt()) // 高亮输入框
                edit_frequency.setTextColor(0xFFFFFFFF.toInt())
                edit_frequency.setHintTextColor(0xFFFFFFFF.toInt())
            }
        }


        usage_recyclerview.layoutManager = FlexboxLayoutManager(this)
        usageAdapter = AppendDescAdapter(null)
        // Same exclusive tag selection, applied to usage.
        usageAdapter.setOnItemClickListener { adapter, view, position ->
            // 点击标签
            val newList = usageAdapter.data
            newList.forEach { it.selected = false }
            newList[position].selected = true
            usageAdapter.setNewData(newList)
            clearFocus() // 取消焦点
            edit_usage.setBackgroundColor(0xFFF3F3F3.toInt()) // 恢复浅灰背景
            edit_usage.setTextColor(0xFF333333.toInt())
            edit_usage.setHintTextColor(0xFF999999.toInt())
        }
        usage_recyclerview.adapter = usageAdapter
        // Same rule for the usage box.
        edit_usage.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // 输入框获得焦点时取消标签选中
                val newList = usageAdapter.data
                newList.forEach { it.selected = false }
                usageAdapter.setNewData(newList)
                edit_usage.setBackgroundColor(0xFF1AAD19.toInt()) // 高亮输入框
                edit_usage.setTextColor(0xFFFFFFFF.toInt())
                edit_usage.setHintTextColor(0xFFFFFFFF.toInt())
            }
        }

        back.setOnClickListener(this)
        commit.setOnClickListener(this)

        // 获取医生建议
        showPostLoading()
        // This starts the advice fetch. The tags arrive through the observer in subscribeUi, which
        // also dismisses the loading on success or error.
        mViewModel.startFetchDoctorAdvice.value = true

    }

    // Clears focus from the three group boxes only. The note box is not touched, since it has no
    // tags to conflict with.
    private fun clearFocus(){
        edit_list.clearFocus()
        edit_frequency.clearFocus()
        edit_usage.clearFocus()
    }

    // 按下时根据当前焦点视图隐藏键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // On each press the currently focused view, which may be null, is handed to
                // ViewHelpers.hideKeyboard together with the event and this activity.
                val v: View? = currentFocus
                ViewHelpers.hideKeyboard(ev, v, this)
            }
        }
        // The event is always passed on, so clicks and focus changes still reach the views after
        // the keyboard check.
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(p0: View?) {
        // A null view or any other id falls through and does nothing.
        when (p0?.id) {
            R.id.back -> {
                finish()
            }
            R.id.commit -> {
                // Each group adds one value followed by KEY_SPLIT. For example, tag "A", typed "B"
                // and tag "C" with note "x" give "A，&&B，&&C，&&x。".
                val resultString = StringBuilder()

                val newList = listDescAdapter.data
                // The click handlers allow only one selected tag, so the loop stops at the first
                // one found.
                for (item in newList) {
                    if (item.selected) {
                        resultString.append(item.desc)
                        resultString.append(KEY_SPLIT)
                        break
                    }
                }
                // With no tag selected, the typed text is used. If that is empty, commit stops
                // with a toast and no result is set.
                if (!newList.any { it.selected }) {
                    if (edit_list.text.toString().isEmpty()) {
                        showToast("请输入自定义内容.")
                        return
                    } else {
                        resultString.append(edit_list.text.toString())
                        resultString.append(KEY_SPLIT)
                    }
                }

                val newFrequencyList = frequencyAdapter.data
                for (item in newFrequencyList) {
                    if (item.selected) {
                        resultString.append(item.desc)
                        resultString.append(KEY_SPLIT)
                        break
                    }
                }
                // Same fallback for frequency. A failure here discards what the list group has
                // already added.
                if (!newFrequencyList.any { it.selected }) {
                    if (edit_frequency.text.toString().isEmpty()) {
                        showToast("请输入自定义内容.")
                        return
                    } else {
                        resultString.append(edit_frequency.text.toString())
                        resultString.append(KEY_SPLIT)
                    }
                }

                val newUsageList = usageAdapter.data
                for (item in newUsageList) {
                    if (item.selected) {
                        resultString.append(item.desc)
                        resultString.append(KEY_SPLIT)
                        break
                    }
                }
                // Same fallback for usage, the last group that is required.
                if (!newUsageList.any { it.selected }) {
                    if (edit_usage.text.toString().isEmpty()) {
                        showToast("请输入自定义内容.")
                        return
                    } else {
                        resultString.append(edit_usage.text.toString())
                        resultString.append(KEY_SPLIT)
                    }
                }
                // The note is optional. Leaving it out still leaves a trailing KEY_SPLIT, which
                // splits into an empty fourth piece when the string is passed back in.
                if (edit_other.text.toString().isNotEmpty()) {
                    resultString.append(edit_other.text.toString())
                    resultString.append("。")
                }

                val intent = Intent()
                intent.putExtra(KEY_RESULT_DESC, resultString.toString())
                // The caller receives RESULT_OK only through this path. Back and the validation
                // toasts finish or return without setting a result here.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


}
