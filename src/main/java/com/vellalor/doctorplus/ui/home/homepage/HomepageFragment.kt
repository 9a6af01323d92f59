/*
 * Drives a doctor's home screen: a three-column grid of module tiles, a paged list of tactics, a
 * doctor profile header and achievement counters. Each load starts when the fragment writes a
 * trigger LiveData on HomepageViewModel (startFetch flags or fetchTacticsPageNum). Each result
 * comes back as a Resource-wrapped response that an observer in subscribeUi draws into the views.
 * Paging uses viewModel.nextPageNum, which the tactics observer sets and onLoadMoreRequested
 * reads. initView starts the first module, achievement and page-1 tactics loads, and onResume
 * refreshes the profile, modules and achievements each time the screen returns.
 */
package com.vellalor.doctorplus.ui.home.homepage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.extend.loadImageCircleCropExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.consultation.ConsultationMainActivity
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.home.homepage.achievements.AchievementsActivity
import com.vellalor.doctorplus.ui.home.homepage.adapter.HomepageConsultationAdapter
import com.vellalor.doctorplus.ui.home.homepage.adapter.TacticsAdapter
import com.vellalor.doctorplus.ui.home.homepage.bean.ModuleBean
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsBean
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.DoctorarticleActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.DoctorHomepagerActivity
import com.vellalor.doctorplus.ui.home.homepage.showqrcode.DoctorQrCodeActivity
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionListActivity
import com.vellalor.doctorplus.ui.schedule.ScheduleMainActivity
import com.vellalor.doctorplus.ui.share.ShareRxCreateActivity
import com.vellalor.doctorplus.ui.tactic.TacticsActivity
import com.vellalor.doctorplus.ui.tactic.detail.TacticDetailActivity
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.ProcessRatingBar

/**
 * Implements RequestLoadMoreListener so the tactics adapter can call onLoadMoreRequested when its
 * list nears the end.
 */
class HomepageFragment : BaseFragment<HomepageViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {
    override fun getContentViewId() = R.layout.fragment_homepage

    override fun isShareViewModel() = false

    /**
     * Starts as null and is assigned in initView, so callers use safe calls on it.
     */
    private var consultationAdapter: HomepageConsultationAdapter? = null
    /**
     * Observers use this without a null check, so initView must assign it before any tactics
     * response arrives, or lateinit access throws.
     */
    private lateinit var tacticsAdapter: TacticsAdapter

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.consultation_recyclerview).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.consultation_recyclerview).layoutManager = GridLayoutManager(activity, 3)
        // Starts with no data; the homepageModuleResponse observer fills it through setNewData.
        consultationAdapter = HomepageConsultationAdapter(null)
        consultationAdapter?.setOnItemClickListener { adapter, view, position ->
            if (NonCachedSharedPreferencesManager.getToken().isNotEmpty()) {
                val item = (adapter.getItem(position) as ModuleBean)
                DebugLog.i("initView点击: ${item.code}")
                // Codes are matched as exact, case-sensitive strings, so "prescription" in lower
                // case would fall to the else branch.
                when(item.code) {
                    "doctorArticle" -> {
                        val intent = Intent(activity, DoctorarticleActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    "doctorCode" -> {
                        val intent = Intent(activity, DoctorQrCodeActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    "doctorHome" -> {
                        val intent = Intent(activity, DoctorHomepagerActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    "consultation" -> {
                        val intent = Intent(activity, ConsultationMainActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    "Prescription" -> {
                        val intent = Intent(activity, PrescriptionListActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    "rxShare" -> {
                        val intent = Intent(activity, ShareRxCreateActivity::class.java)
                        startActivity(intent)
                        return@setOnItemClickListener
                    }
                    else -> {
                        showToast(getString(R.string.non_develop))
                    }
                }
            } else {
                showToast(getString(R.string.non_develop))
            }
        }
        requireView().findViewById<RecyclerView>(R.id.consultation_recyclerview).adapter = consultationAdapter
        requireView().findViewById<RecyclerView>(R.id.tactics_recyclerview).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.tactics_recyclerview).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.tactics_recyclerview).addItemDecoration(DividerLine())
        tacticsAdapter = TacticsAdapter(null)
        // Binds load-more to the tactics RecyclerView; the adapter then calls onLoadMoreRequested
        // on this fragment.
        tacticsAdapter.setOnLoadMoreListener(this, requireView().findViewById<RecyclerView>(R.id.tactics_recyclerview))
        tacticsAdapter.setOnItemClickListener { adapter, view, position ->
            val item = (adapter.getItem(position) as TacticsBean)
            val intent = Intent(activity, TacticDetailActivity::class.java)
            // The detail screen gets the tapped tactic's id under the "KEY_ID" extra.
            intent.putExtra("KEY_ID", item.id)
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.tactics_recyclerview).adapter = tacticsAdapter
        // The fragment itself is the click listener for these four layouts, and onClick routes
        // each one by id.
        requireView().findViewById<LinearLayout>(R.id.layout_to_doctor_homepage).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_open).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_achievements).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_to_all_tactics).setOnClickListener(this)

        // Writing these triggers starts the loads; tactics always begin at page 1, which the
        // observer treats as a full replace.
        viewModel.startFetchHomepageModule.value = true
        viewModel.startFetchHomePagerAchievements.value = true
        viewModel.fetchTacticsPageNum.setValue(1)
    }

    override fun subscribeUi(viewModel: HomepageViewModel) {
        // The fragment is the lifecycle owner. A null resource or any status other than SUCCESS or
        // ERROR is ignored.
        viewModel.homepageModuleResponse.observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val data = resource.data
                    if (data != null) {
                        // Replaces the whole tile grid with consultationItem instead of appending
                        // to it.
                        consultationAdapter?.setNewData(data.consultationItem)
                    }
                }
                Status.ERROR -> {
                    showToast(resource.message)
                }
            }
        })
        viewModel.fetchTacticsResponse.observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val data = resource.data
                    if (data != null) {
                        // Both the server's next flag and a non-empty page are required; for
                        // example, next = true with an empty list still ends paging, so load-more
                        // stops asking for empty pages.
                        val hasNext = data.next && data.list.isNotEmpty()
                        tacticsAdapter.apply {
                            // Page 1 replaces the list, such as on the first load; any other page
                            // is appended. For example, a page-3 response adds its items below
                            // pages 1 and 2.
                            if (data.pageNum != 1L) {
                                addData(data.list)
                            } else {
                                setNewData(data.list)
                            }
                        }
                        // Comes from the page the server reports, not from the request, so after a
                        // page-3 response the next load-more asks for page 4.
                        this@HomepageFragment.viewModel.nextPageNum = data.pageNum + 1
                        // The end and completion are signalled after the data is added, since
                        // setNewData reopens load-more; completion lets the adapter accept the next
                        // load-more request, and after loadMoreEnd(true) it changes nothing.
                        tacticsAdapter.loadMoreEnd(!hasNext)
                        tacticsAdapter.loadMoreComplete()
                    }
                }
                Status.ERROR -> {
                    // A failed page is answered too, so load-more can ask for it again.
                    tacticsAdapter.loadMoreComplete()
                    showToast(resource.message)
                }
            }
        })
        viewModel.doctorInfoResponse.observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val data = resource.data
                    if (data != null) {
                        // Bind the push alias and tag to the doctor id once per app run
                        if (!BaseApplication.bindJpush) {
                            // The push alias and the tag are both the doctor id as a string; the
                            // bindJpush flag lives in BaseApplication, so the binding is not
                            // repeated after this fragment is recreated.
                            JPushInterface.setAlias(activity, 10087, data.doctor.id.toString())
                            JPushInterface.setTags(activity, 10089, setOf(data.doctor.id.toString()))
                            BaseApplication.bindJpush = true
                        }
                        // Sync the accept switch only when the last login is not recent
                        if ( DateTimeUtil.getUnixTime() -  NonCachedSharedPreferencesManager.getLastLoginUnitTime() > 3000) {
                            (activity as? HomeActivity)?.changeSwitchLineImage(data.doctor.acceptFlag == 1)
                        }

                        // The header is filled from data.doctor each time a doctor-info response
                        // succeeds, which happens on every onResume.
                        requireView().findViewById<ImageView>(R.id.doctor_protrait).loadImageCircleCropExtend(requireContext(), data.doctor.frontImg)
                        requireView().findViewById<TextView>(R.id.doctor_name).text = data.doctor.name
                        requireView().findViewById<TextView>(R.id.title).text = data.doctor.title
                        requireView().findViewById<TextView>(R.id.department).text = data.doctor.department
                        requireView().findViewById<TextView>(R.id.hospital_name).text = data.doctor.hospitalName
                    }
                }
                Status.ERROR -> {
                    showToast(resource.message)
                }
            }
        })
        viewModel.homePagerAchievements.observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val data = resource.data
                    if (data != null) {
                        requireView().findViewById<TextView>(R.id.visit_count).text = data.visitCount.toString()
                        requireView().findViewById<TextView>(R.id.accept_count).text = data.acceptCount.toString()
                        // A negative today count shows as blank text, while 0 shows "+0" and 5
                        // shows "+5"; the same rule holds for the accept count below.
                        requireView().findViewById<TextView>(R.id.today_visit_count).text = if (data.todayVisitCount >= 0) String.format("+%d", data.todayVisitCount) else ""
                        requireView().findViewById<TextView>(R.id.today_accept_count).text = if (data.todayAcceptCount >= 0) String.format("+%d", data.todayAcceptCount) else ""
                        // The rating bar takes a whole number, so toInt drops any fraction of
                        // totalScope.
                        requireView().findViewById<ProcessRatingBar>(R.id.ratingbar).setSelectedNumber(data.totalScope.toInt())
                    }
                }
                Status.ERROR -> {
                    showToast(resource.message)
                }
            }
        })

    }

    /**
     * Doctor info is requested only here, so the profile header and the push binding depend on
     * onResume running.
     */
    override fun onResume() {
        super.onResume()
        viewModel.startFetchDoctorInfo.value = true
        viewModel.startFetchHomepageModule.value = true
        viewModel.startFetchHomePagerAchievements.value = true
    }

    /**
     * Requests the page after the last successful one; an error leaves nextPageNum unchanged, so
     * the next load-more asks for the same page again.
     */
    override fun onLoadMoreRequested() {
        viewModel.fetchTacticsPageNum.value = viewModel.nextPageNum
    }

    /**
     * A hook for callers outside the fragment to reload the module tiles; it does nothing while
     * the fragment is not added to an activity.
     */
    fun notifyChangeInquiryCount() {
        if (isAdded)
            viewModel.startFetchHomepageModule.value = true
    }

    /**
     * Each of the four layouts registered in initView opens its own screen; any other view id only
     * shows the non_develop toast.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_to_doctor_homepage -> {
                val intent = Intent(activity, DoctorHomepagerActivity::class.java)
                startActivity(intent)
            }
            R.id.layout_open -> {
                val intent = Intent(activity, ScheduleMainActivity::class.java)
                startActivity(intent)
            }
            R.id.layout_achievements -> {
                val intent = Intent(activity, AchievementsActivity::class.java)
                startActivity(intent)
            }
            R.id.layout_to_all_tactics -> {
                val intent = Intent(activity, TacticsActivity::class.java)
                startActivity(intent)
            }
            else -> {
                showToast(getString(R.string.non_develop))
            }
        }

    }

    companion object {
        /**
         * Returns a new fragment with no arguments; all of its data arrives later through the view
         * model.
         */
        fun onNewInstance(): HomepageFragment {
            return HomepageFragment()
        }
    }
}
