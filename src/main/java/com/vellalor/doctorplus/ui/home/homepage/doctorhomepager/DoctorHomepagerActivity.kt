/*
 * Shows a doctor's own profile header and a short list of their articles, with pull-to-refresh and
 * links to screens that edit the profile or post articles. Loading is driven by writing to two
 * trigger LiveData fields on the view model. The observers in subscribeUi then render whatever
 * result each trigger produces. Editing screens are started for a result, and only a RESULT_OK
 * answer re-triggers the fetch that screen could have changed.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorhomepager

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageCircleCropExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.DoctorarticleActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.adapter.DoctorarticleAdapter
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleItem
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail.DoctorarticleDetailActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc.EditDoctorDescActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.PostArticleActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.editinfo.EditInfoActivity
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_doctor_homepager.*

class DoctorHomepagerActivity: BaseActivity<DoctorHomepagerViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getContentViewId(): Int
        = R.layout.activity_doctor_homepager

    // The three request codes only need to differ from each other so that onActivityResult can
    // tell which screen returned.
    private val createArticleRequestCode = 0x1065
    private val editDecRequestCode = 0x1075
    private val editInfoRequestCode = 0x1077

    private lateinit var doctorarticleAdapter: DoctorarticleAdapter

    // Only the doctor-info observer clears the refresh spinner, so a pull-to-refresh ends when the
    // profile call finishes, whether or not the article list has arrived.
    override fun subscribeUi(viewModel: DoctorHomepagerViewModel) {
        viewModel.doctorInfoResponse.observe(this, Observer {
            when (it?.status){
                Status.SUCCESS -> {
                    // The spinner is cleared and swipe is re-enabled on both success and error, so
                    // a failed load never leaves the layout stuck refreshing.
                    refresh_layout.isRefreshing = false
                    refresh_layout.isEnabled = true

                    // A success with null data leaves the previous header values on screen.
                    it.data?.let { data->
                        doctor_protrait.loadImageCircleCropExtend(this, data.doctor.frontImg)
                        doctor_name.text = data.doctor.name
                        doctor_title.text = data.doctor.title
                        department.text = data.doctor.department
                        hospital_name.text = data.doctor.hospitalName
                        today_count.text = data.todayCount
                        ratingbar.setSelectedNumber(data.mark.toInt())
                        attention.text = data.attention.toString()
                        dec.text = data.doctor.dec
                        professional.text = data.doctor.professional
                    }
                }
                Status.ERROR -> {
                    refresh_layout.isRefreshing = false
                    refresh_layout.isEnabled = true
                    showToast(it.message)
                }
                else ->{

                }
            }

        })

        // On success the adapter's contents are replaced with the returned list rather than
        // appended, which fits the page number always being 1 here.
        viewModel.doctorarticleResponse.observe(this, Observer {
            when (it?.status){
                Status.SUCCESS -> {
                    it.data?.let {data->
                        doctorarticleAdapter.setNewData(data.list)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else ->{

                }
            }

        })
    }

    override fun initView() {
        refresh_layout.setOnRefreshListener(this)
        recyclerview.layoutManager = LinearLayoutManager(this)
        // Turning off nested scrolling makes the list scroll together with its surrounding layout
        // instead of as a separate scroll area.
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.addItemDecoration(DividerLine())
        doctorarticleAdapter = DoctorarticleAdapter(null, true)
        doctorarticleAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DoctorArticleItem
            startActivity(Intent(this@DoctorHomepagerActivity, DoctorarticleDetailActivity::class.java).apply {
                putExtra("KEY_ARTICLE_ID", item.id)
            })
        }
        recyclerview.adapter = doctorarticleAdapter

        // The activity itself is the click listener for all six views, and onClick dispatches on
        // the view id.
        back.setOnClickListener(this)
        layout_edit_info.setOnClickListener(this)
        layout_to_edit_dec.setOnClickListener(this)
        layout_to_edit_professional.setOnClickListener(this)
        layout_to_create_article.setOnClickListener(this)
        layout_to_all_article.setOnClickListener(this)

        // Setting both triggers starts the first loads; articles always start from page 1.
        mViewModel.startFetchDoctorInfo.value = true
        mViewModel.fetchDoctorarticlePageNum.value = 1
    }

    override fun onRefresh() {
        // The spinner is set explicitly because the same fetch path is also used without a swipe,
        // and the info observer is what turns it off.
        refresh_layout.isRefreshing = true
        // Writing the triggers again makes switchMap start fresh requests even when the value is
        // unchanged.
        mViewModel.startFetchDoctorInfo.value = true
        mViewModel.fetchDoctorarticlePageNum.value = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Articles are reloaded only after a successful post, and only under the size check below.
        // A fifth article would not change a list that already holds four or more.
        if (requestCode == createArticleRequestCode){
            if (resultCode == Activity.RESULT_OK){
                // Only reload when the preview list is not yet full
                if (doctorarticleAdapter.data.size < 4){
                    mViewModel.fetchDoctorarticlePageNum.value = 1
                }
            }
        }else if (requestCode == editDecRequestCode){
            if (resultCode == Activity.RESULT_OK){
                mViewModel.startFetchDoctorInfo.value = true
            }
        } else if (requestCode == editInfoRequestCode){
            if (resultCode == Activity.RESULT_OK){
                mViewModel.startFetchDoctorInfo.value = true
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back -> {
                finish()
            }
            R.id.layout_edit_info -> {
                startActivityForResult(Intent(this@DoctorHomepagerActivity, EditInfoActivity::class.java), editInfoRequestCode)
            }
            R.id.layout_to_edit_dec -> {
                startActivityForResult(Intent(this@DoctorHomepagerActivity, EditDoctorDescActivity::class.java).apply {
                    putExtra("KEY_IS_EDIT_DESC", true)
                    // The text currently on screen is passed along as the old content, and the
                    // boolean chooses which field is being edited.
                    putExtra("KEY_OLD_CONTENT", dec.text.toString())
                }, editDecRequestCode)
            }

            R.id.layout_to_edit_professional -> {
                startActivityForResult(Intent(this@DoctorHomepagerActivity, EditDoctorDescActivity::class.java).apply {
                    putExtra("KEY_IS_EDIT_DESC", false)
                    // Same editor as above with the flag false, seeded from the professional field
                    // instead of the description.
                    putExtra("KEY_OLD_CONTENT", professional.text.toString())
                }, editDecRequestCode)
            }

            R.id.layout_to_create_article -> {
                startActivityForResult(Intent(this@DoctorHomepagerActivity, PostArticleActivity::class.java), createArticleRequestCode)
            }

            // The full article list is opened without a request code, so nothing reloads when it
            // closes.
            R.id.layout_to_all_article -> {
                startActivity(Intent(this@DoctorHomepagerActivity, DoctorarticleActivity::class.java))
            }
        }
    }
}
