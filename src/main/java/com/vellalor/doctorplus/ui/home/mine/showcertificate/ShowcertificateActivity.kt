/*
 * Shows the certificate pictures and the signature the doctor registered. initView sets
 * startFetchMyCertificate once, and the observer of myCertificateResponse hands each picture URL
 * with its row and image view to show, which hides a row that has no URL and loads the image for
 * every other row.
 */
package com.vellalor.doctorplus.ui.home.mine.showcertificate

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.network.vo.Status
import kotlinx.android.synthetic.main.activity_showcertificate.*

/**
 * 我的证书: the certificates and signature the doctor registered with; a picture the doctor has
 * not given is left out.
 */
class ShowcertificateActivity : BaseActivity<ShowcertificateViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_showcertificate

    override fun initView() {
        back.setOnClickListener(this)
        // Fetched only once when the view is built, so the pictures are not refreshed while the
        // screen stays open.
        mViewModel.startFetchMyCertificate.value = true
    }

    override fun subscribeUi(viewModel: ShowcertificateViewModel) {
        viewModel.myCertificateResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        show(layout_cert_doc_prac, cert_doc_prac, data.certDocPrac)
                        show(layout_doc_cert, doc_cert, data.docCert)
                        show(layout_id_card_front, id_card_front, data.idCardFront)
                        show(layout_id_card_back, id_card_back, data.idCardBack)
                        show(layout_digital_sign, digital_sign, data.digitalSign)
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

    // Both null and an empty string hide the whole row, its label included, rather than leaving a
    // blank image.
    private fun show(layout: LinearLayout, image: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
            image.loadImageExtend(this, url)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
