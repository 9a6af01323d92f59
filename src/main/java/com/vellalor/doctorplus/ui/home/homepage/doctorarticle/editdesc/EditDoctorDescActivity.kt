/*
 * Screen that edits one of two doctor texts, the description or the specialty, chosen by an Intent
 * flag. initView reads the mode and the old text. A post click writes the text into the matching
 * ViewModel trigger. The observers close the screen with RESULT_OK on success, or toast the error
 * message.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc

import android.app.Activity
import android.view.View
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import kotlinx.android.synthetic.main.activity_edit_doctor_desc.*

class EditDoctorDescActivity : BaseActivity<EditDoctorDescViewModel>(), View.OnClickListener {
    // Intent extra keys for callers: KEY_IS_EDIT_DESC picks the mode and KEY_OLD_CONTENT fills the
    // text field.
    companion object {
        const val KEY_IS_EDIT_DESC = "KEY_IS_EDIT_DESC"
        const val KEY_OLD_CONTENT = "KEY_OLD_CONTENT"
    }

    private var isEditDesc = false


    override fun subscribeUi(viewModel: EditDoctorDescViewModel) {
        // A null Resource, or any status other than SUCCESS or ERROR, is ignored here.
        viewModel.editDoctorDescResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    showToast("简介编辑成功")
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
        viewModel.editDoctorProfessionalResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    showToast("擅长编辑成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }


    override fun initView() {
        // When the flag is missing it defaults to true, so a caller that passes nothing gets
        // description mode.
        isEditDesc = intent.getBooleanExtra(KEY_IS_EDIT_DESC, true)
        // When the old content is missing, the extra is null and the field shows as empty.
        edit_content.setText(intent.getStringExtra(KEY_OLD_CONTENT))

        actionbar_title.text = if (isEditDesc) "简介编辑" else "擅长编辑"

        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        post.setOnClickListener(this)
    }


    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back, R.id.cancel -> {
                finish()
            }
            R.id.post -> {
                // Only an empty string is rejected, so text made of spaces is still sent.
                if (edit_content.text.toString().isEmpty()) {
                    showToast("请输入编辑内容.")
                    return
                }
                showPostLoading()
                // Writing the trigger starts the request through the ViewModel's switchMap.
                // Posting again, even with the same text, sends another request.
                if (isEditDesc) {
                    mViewModel.postEditDoctorDesc.value = edit_content.text.toString()
                } else {
                    mViewModel.postEditDoctorProfessional.value = edit_content.text.toString()
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_edit_doctor_desc
    }
}
