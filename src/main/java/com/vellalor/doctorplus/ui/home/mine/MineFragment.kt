/*
 * Shows the doctor's profile menu: eight rows open their screens through one debounced click
 * handler, and two view model streams feed the screen. The about-us response is fetched once in
 * initView and only stored, to be read when its row is tapped. The income totals are fetched again
 * on every onResume and written into two text views. Errors from either fetch are shown as toasts.
 */
package com.vellalor.doctorplus.ui.home.mine

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.evaluation.EvaluationActivity
import com.vellalor.doctorplus.ui.home.mine.feedback.FeedbackActivity
import com.vellalor.doctorplus.ui.home.mine.income.MyIncomeActivity
import com.vellalor.doctorplus.ui.home.mine.setting.SettingActivity
import com.vellalor.doctorplus.ui.home.mine.showcertificate.ShowcertificateActivity
import com.vellalor.doctorplus.ui.home.mine.template.drug.ShowDrugTemplateActivity
import com.vellalor.doctorplus.ui.home.mine.template.rx.ShowRxTemplateActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity

class MineFragment : BaseFragment<MineViewModel>() {
    companion object {
       fun onNewInstance(): MineFragment{
            return MineFragment()
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_mine

    override fun isShareViewModel(): Boolean = false

    override fun subscribeUi(viewModel: MineViewModel) {
        // Success needs no action here, because onClick reads the latest value straight from
        // aboutusResponse.
        viewModel.aboutusResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {

                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {

                }
            }
        })

        viewModel.doctorCountAllResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { result ->
                        requireView().findViewById<TextView>(R.id.all_cash).text = String.format("￥%.2f", result.allCash)
                        requireView().findViewById<TextView>(R.id.this_mon_all_cash).text = String.format("￥%.2f", result.thisMonAllCash)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {

                }
            }
        })
    }

    // Ignores clicks that come within one second of the previous one
    private fun setOnSafeClickListener(view: View, clickListener: View.OnClickListener) {
        // Each call gets its own lastClick, so the one-second window is kept per view, not across
        // the eight rows.
        var lastClick: Long = 0
        view.setOnClickListener {
            val elapsed = System.currentTimeMillis() - lastClick
            // The time is stored even for ignored clicks, so steady tapping keeps the window open:
            // taps at 0, 800 and 1600 ms fire only the first. The first tap passes because
            // lastClick starts at 0.
            lastClick = System.currentTimeMillis()
            if (elapsed < 1000) {
                return@setOnClickListener
            }
            clickListener.onClick(it)
        }
    }

    /**
     * All eight rows route to this fragment's onClick, which picks the target by view id.
     */
    override fun initView() {
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_to_rx_template), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_to_drug_template), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_to_setting), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_about), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.to_my_income), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_to_certificate), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_to_evaluation), this)
        setOnSafeClickListener(requireView().findViewById<LinearLayout>(R.id.layout_feedback), this)
        viewModel.startFetchAboutus.value = true
    }

    override fun onResume() {
        super.onResume()
        // Setting the trigger on each resume starts a new count fetch through the view model's
        // switchMap, so the totals refresh after returning from another screen.
        viewModel.startFetchDoctorCountAll.value = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_to_rx_template -> {
                startActivity(Intent(activity, ShowRxTemplateActivity::class.java))
            }
            R.id.layout_to_drug_template -> {
                startActivity(Intent(activity, ShowDrugTemplateActivity::class.java))
            }
            R.id.layout_to_setting -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.layout_about -> {
                // The page opens only if the about-us fetch has already delivered data; while it
                // is loading or after an error, the tap does nothing.
                viewModel.aboutusResponse.value?.let {
                    it.data?.let {
                        val intent = Intent(activity, ShowwebActivity::class.java)
                        // The response's content is passed under KEY_URL_DATA, with a fixed title.
                        intent.putExtra("KEY_URL_DATA", it.content)
                        intent.putExtra("KEY_TITLE", "关于我们")
                        startActivity(intent)
                    }
                }
            }
            R.id.to_my_income -> {
                startActivity(Intent(activity, MyIncomeActivity::class.java))
            }
            R.id.layout_to_certificate -> {
                startActivity(Intent(activity, ShowcertificateActivity::class.java))
            }
            R.id.layout_to_evaluation -> {
                startActivity(Intent(activity, EvaluationActivity::class.java))
            }
            R.id.layout_feedback -> {
                startActivity(Intent(activity, FeedbackActivity::class.java))
            }
            else -> {
                // Reached only for ids not matched above.
                showToast(getString(R.string.non_develop))
            }
        }
    }

}
