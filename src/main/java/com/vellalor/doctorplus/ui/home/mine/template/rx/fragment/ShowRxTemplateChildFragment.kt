/*
 * Shows a paged list of prescription templates for one language flag, read from the fragment
 * arguments, and lets the user add, edit or delete them. Every load writes an RxTemplateRequest
 * into the view model's fetchRxTemplateRequest. The observer in subscribeUi then fills the adapter
 * and stores nextPageNum, which onLoadMoreRequested reads to ask for the following page. Add and
 * edit open EditRxTemplateActivity for a result, and RESULT_OK reloads page 1. Delete asks for
 * confirmation, posts the id through deleteRxTemplateId and reloads page 1 when the delete
 * succeeds.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.template.rx.edit.EditRxTemplateActivity
import com.vellalor.doctorplus.ui.home.mine.template.rx.fragment.adapter.ShowRxTemplateAdapter
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateBean
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateRequest
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.YesOrNoDialog

class ShowRxTemplateChildFragment : BaseFragment<ShowRxTemplateChildViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var showRxTemplateAdapter: ShowRxTemplateAdapter
    /**
     * Set from the arguments in initView, so requests built later use the right flag. Every
     * request built here sends "1" as its first argument when this is true and "0" otherwise.
     */
    var isChinese = false
    /**
     * Marks results that come back from EditRxTemplateActivity, so onActivityResult can tell them
     * from others.
     */
    private val editRxTemplateRequestCode = 0x3211

    companion object {
        private const val KEY_IS_CHINESE = "KEY_IS_CHINESE"

        /**
         * The flag goes into the arguments bundle, which Android keeps when it recreates the
         * fragment, so initView can read it again.
         */
        fun onNewInstance(isChinese: Boolean): ShowRxTemplateChildFragment {
            val fragment = ShowRxTemplateChildFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_CHINESE, isChinese)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_show_rx_template_child
    }

    override fun isShareViewModel(): Boolean {
        return false
    }

    override fun subscribeUi(viewModel: ShowRxTemplateChildViewModel) {
        viewModel.fetchRxTemplateResponse.observe(this, Observer {
            it?.run {
                status.run {
                    when (this) {
                        Status.SUCCESS -> {
                            it.data?.run {
                                // Page 1 replaces the whole list and shows layout_empty only when
                                // that page has no rows; any later page, for example page 3, is
                                // appended.
                                if (this.pageNum == 1) {
                                    (requireView().findViewById<LinearLayout>(R.id.layout_empty)).visibility = if (this.list.isEmpty()) View.VISIBLE else View.GONE
                                    showRxTemplateAdapter.setNewData(this.list)
                                } else {
                                    showRxTemplateAdapter.addData(this.list)
                                }

                                // After page 2 arrives nextPageNum becomes 3, which
                                // onLoadMoreRequested sends next.
                                this@ShowRxTemplateChildFragment.viewModel.nextPageNum = this.pageNum + 1

                                // Load-more ends when the server reports no next page or returns
                                // an empty page, so an empty page stops paging even if next is
                                // true. It is signalled after setNewData, which reopens load-more;
                                // after loadMoreEnd(true) the completion changes nothing.
                                showRxTemplateAdapter.loadMoreEnd(!this.next || this.list.isEmpty())
                                showRxTemplateAdapter.loadMoreComplete()
                            }
                        }
                        // On error loadMoreComplete is called too, so load-more can ask for the
                        // page again.
                        Status.ERROR -> {
                            showRxTemplateAdapter.loadMoreComplete()
                            showToast(it.message)
                        }
                    }
                }
            }
        })

        viewModel.postDeleteRxTemplateResponse.observe(this, Observer {
            it?.run {
                status.run {
                    when (this) {
                        Status.SUCCESS -> {
                            this@ShowRxTemplateChildFragment.dismissPostLoading()
                            // A successful delete reloads page 1, so setNewData replaces the list
                            // and the empty view is checked again.
                            this@ShowRxTemplateChildFragment.viewModel.fetchRxTemplateRequest.value = RxTemplateRequest(if (isChinese) "1" else "0", "1")
                        }
                        // A failed delete shows a toast and dismisses the post loading shown at
                        // confirmation.
                        Status.ERROR -> {
                            this@ShowRxTemplateChildFragment.dismissPostLoading()
                            showToast(it.message)
                        }
                    }
                }
            }
        })
    }

    override fun initView() {
        arguments?.run {
            isChinese = this.getBoolean(KEY_IS_CHINESE)
        }
        requireView().findViewById<RecyclerView>(R.id.rx_recyclerview).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rx_recyclerview).addItemDecoration(DividerLine())
        // Starts with no data; the fetch observer fills it.
        showRxTemplateAdapter = ShowRxTemplateAdapter(null)
        // Child clicks on a row's layout_edit and layout_delete look up the RxTemplateBean at that
        // position; inside run, this@run is that bean.
        showRxTemplateAdapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.getItem(position) as RxTemplateBean).run {
                when (view.id) {
                    R.id.layout_edit -> {
                        val intent = Intent(activity, EditRxTemplateActivity::class.java)
                        intent.putExtra(KEY_IS_CHINESE, isChinese)
                        // Edit passes the template id under "KEY_RX_ID"; the add path in onClick
                        // sends only the language flag.
                        intent.putExtra("KEY_RX_ID", this.id)
                        this@ShowRxTemplateChildFragment.startActivityForResult(intent, editRxTemplateRequestCode)
                    }

                    R.id.layout_delete -> {
                        activity?.let {
                            // The confirmation text names the template by its rxName.
                            val yesOrNoDialog = YesOrNoDialog.onNewInstance("你确定要移除处方“${this@run.rxName}”吗？")
                            yesOrNoDialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                                override fun onYesOrNoDialogPositive() {
                                    // The loading shown here is dismissed by the delete observer
                                    // on both success and error.
                                    this@ShowRxTemplateChildFragment.showPostLoading()
                                    viewModel.deleteRxTemplateId.value = this@run.id
                                }

                                // Cancelling only closes the dialog; nothing is sent.
                                override fun onYesOrNoDialogNegative() {
                                }
                            })
                            yesOrNoDialog.show(it.supportFragmentManager, "YesOrNoDialog")
                        }
                    }
                }
            }
        }
        // Load-more is tied to the list's RecyclerView and calls onLoadMoreRequested on this
        // fragment.
        showRxTemplateAdapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.rx_recyclerview))
        requireView().findViewById<RecyclerView>(R.id.rx_recyclerview).adapter = showRxTemplateAdapter
        // The add button click is handled in onClick below.
        requireView().findViewById<TextView>(R.id.to_add_rx_template).setOnClickListener(this)
        // Asking for page 1 starts the first fetch through the view model's switchMap.
        viewModel.fetchRxTemplateRequest.value = RxTemplateRequest(if (isChinese) "1" else "0", "1")
    }

    override fun onLoadMoreRequested() {
        // Uses the page number stored by the fetch observer; before any page has loaded it is
        // still 0.
        viewModel.fetchRxTemplateRequest.value = RxTemplateRequest(if (isChinese) "1" else "0", viewModel.nextPageNum.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            editRxTemplateRequestCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Only RESULT_OK reloads page 1; a cancelled edit leaves the list as it
                        // is.
                        viewModel.fetchRxTemplateRequest.value = RxTemplateRequest(if (isChinese) "1" else "0", "1")
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.to_add_rx_template -> {
                val intent = Intent(activity, EditRxTemplateActivity::class.java)
                intent.putExtra(KEY_IS_CHINESE, isChinese)
                startActivityForResult(intent, editRxTemplateRequestCode)
            }
        }
    }
}
