/*
 * Shows the orders waiting for the doctor, with a countdown redrawn every second. initView sets up
 * the list and a one-second timer that passes each tick to the adapter, and onDestroyView disposes
 * that timer again. Refreshes go through nofityRefresh, called from onStart or from outside. The
 * response observer replaces the list, switches the empty view and reports to
 * ConsultationMainActivity whether this tab has any orders.
 */
package com.vellalor.doctorplus.ui.consultation.wait

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.ui.consultation.ConsultationMainActivity
import com.vellalor.doctorplus.ui.consultation.consultationDetailIntent
import com.vellalor.doctorplus.ui.consultation.wait.adapter.ConsultationWaitAdapter
import com.vellalor.doctorplus.widget.DividerLine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_consultation_wait.*
import java.util.concurrent.TimeUnit

/**
 * The "待接诊" tab of the consultations: the orders waiting for the doctor, each with the time
 * left before it ends by itself (redrawn every second). An order opens its chat or video
 * consultation. The tab's mark shows while any order waits; [nofityRefresh] fetches the list
 * again when a notice says it changed.
 */
class ConsultationWaitFragment : BaseFragment<ConsultationWaitViewModel>() {

    private lateinit var consultationWaitAdapter: ConsultationWaitAdapter
    /**
     * Kept so the timer can be disposed together with the view; it is null before initView.
     */
    private var countDownDisposable: Disposable? = null

    override fun getContentViewId(): Int = R.layout.fragment_consultation_wait

    override fun initView() {
        wait_recyclerview.layoutManager = LinearLayoutManager(mContext)
        wait_recyclerview.addItemDecoration(DividerLine())
        consultationWaitAdapter = ConsultationWaitAdapter(mutableListOf())
        consultationWaitAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as? ConsultationWaitBean ?: return@setOnItemClickListener
            // Opens the video detail when videoFlag is 1; otherwise it opens the chat, with
            // realType deciding the booked flag.
            startActivity(consultationDetailIntent(mContext, bean.id, bean.videoFlag == 1, bean.realType))
        }
        wait_recyclerview.adapter = consultationWaitAdapter
        // interval ticks 0, 1, 2, … once a second. observeOn delivers each tick on the main
        // thread, where the adapter may touch its rows.
        countDownDisposable = Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { consultationWaitAdapter.notifyChangeOver(it) }
    }

    override fun onStart() {
        super.onStart()
        nofityRefresh()
    }

    override fun onDestroyView() {
        // Stops the ticks so they no longer reach the adapter of a destroyed view; initView starts
        // a fresh timer when the view is built again.
        countDownDisposable?.dispose()
        super.onDestroyView()
    }

    override fun subscribeUi(viewModel: ConsultationWaitViewModel) {
        viewModel.waitConsultationListResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        consultationWaitAdapter.setNewData(data.list)
                        empty_view.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                        (activity as? ConsultationMainActivity)?.notifyUnread(0, data.list.isNotEmpty())
                    }
                }
                // On error the previous list stays shown.
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })
    }

    /** Fetches the waiting orders again; before the page's view exists it waits for onStart. */
    fun nofityRefresh() {
        // Before the view exists, for example when a notice arrives early, the call is dropped;
        // onStart refreshes once the view is there.
        if (view == null) return
        // true is set every time, and LiveData still dispatches a repeated value, so each call
        // triggers a new fetch.
        viewModel.fetchWaitConsultation.value = true
    }

    override fun onClick(v: View?) {
    }

    companion object {
        fun onNewInstance(): ConsultationWaitFragment = ConsultationWaitFragment()
    }
}
