/*
 * Shows the doctor's running orders and keeps their remaining times current. initView builds the
 * list and starts a one-second timer whose ticks go to the adapter, and onDestroyView stops that
 * timer. onStart and outside callers go through nofityRefresh, which sets the view model's
 * trigger. The response observer then replaces the whole list, toggles the empty view and reports
 * to ConsultationMainActivity whether this tab has entries.
 */
package com.vellalor.doctorplus.ui.consultation.ing

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.ui.consultation.ConsultationMainActivity
import com.vellalor.doctorplus.ui.consultation.consultationDetailIntent
import com.vellalor.doctorplus.ui.consultation.ing.adapter.ConsultationIngAdapter
import com.vellalor.doctorplus.widget.DividerLine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_consultation_ing.*
import java.util.concurrent.TimeUnit

/**
 * The "问诊中" tab of the consultations: the orders the doctor has accepted and not yet ended,
 * each with the time left (redrawn every second); an order opens its chat or video consultation.
 * The tab's mark shows while any is running; [nofityRefresh] fetches the list again.
 */
class ConsultationIngFragment : BaseFragment<ConsultationIngViewModel>() {

    private lateinit var consultationIngAdapter: ConsultationIngAdapter
    /**
     * Held so onDestroyView can stop the timer; it stays null until initView runs.
     */
    private var countDownDisposable: Disposable? = null

    override fun getContentViewId(): Int = R.layout.fragment_consultation_ing

    override fun initView() {
        ing_recyclerview.layoutManager = LinearLayoutManager(mContext)
        ing_recyclerview.addItemDecoration(DividerLine())
        consultationIngAdapter = ConsultationIngAdapter(mutableListOf())
        // Items that are not a ConsultationWaitBean are ignored. A bean opens the video detail
        // when videoFlag is 1 and the chat otherwise, and its realType decides the chat's booked
        // flag.
        consultationIngAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as? ConsultationWaitBean ?: return@setOnItemClickListener
            startActivity(consultationDetailIntent(mContext, bean.id, bean.videoFlag == 1, bean.realType))
        }
        ing_recyclerview.adapter = consultationIngAdapter
        // interval emits 0, 1, 2, … once per second. observeOn moves each tick to the main thread
        // so the adapter can redraw its rows, and the tick count is passed on as it stands.
        countDownDisposable = Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { consultationIngAdapter.notifyChangeOver(it) }
    }

    override fun onStart() {
        super.onStart()
        nofityRefresh()
    }

    override fun onDestroyView() {
        // Without this, ticks keep reaching the adapter after the view is gone; initView starts a
        // new timer when the view is built again.
        countDownDisposable?.dispose()
        super.onDestroyView()
    }

    override fun subscribeUi(viewModel: ConsultationIngViewModel) {
        viewModel.ingConsultationListResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        consultationIngAdapter.setNewData(data.list)
                        empty_view.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                        (activity as? ConsultationMainActivity)?.notifyUnread(1, data.list.isNotEmpty())
                    }
                }
                // On error the list stays as it was.
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })
    }

    /** Fetches the running orders again; before the page's view exists it waits for onStart. */
    fun nofityRefresh() {
        // Calls made before the view exists are dropped; onStart calls again once the view is
        // there.
        if (view == null) return
        // Setting true again still fires, because LiveData dispatches every setValue even when the
        // value has not changed.
        viewModel.fetchIngConsultation.value = true
    }

    override fun onClick(v: View?) {
    }

    companion object {
        fun onNewInstance(): ConsultationIngFragment = ConsultationIngFragment()
    }
}
