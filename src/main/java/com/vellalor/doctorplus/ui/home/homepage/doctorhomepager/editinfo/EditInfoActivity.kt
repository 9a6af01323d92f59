/*
 * Edits the signed-in doctor's profile. initView asks for the doctor's info and for the lists
 * behind the title and class pickers. The info response seeds postRegisterRequestBean, which the
 * three pickers then change in place. Saving either posts the bean right away or, when a new
 * portrait was picked, compresses it, uploads it, writes the returned ids into frontImg and only
 * then posts. Each failing step closes the loading dialog, and the final success returns RESULT_OK
 * and closes the screen.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.editinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageCircleCropExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.util.GlideImageEngine
import com.vellalor.doctorplus.util.compress.CompressImageManager
import com.vellalor.doctorplus.util.compress.UploadFileBean
import kotlinx.android.synthetic.main.activity_edit_info.*

/**
 * 编辑资料: the signed-in doctor changes the portrait, department, title and class of the
 * registration. A new portrait is compressed and uploaded first; then the registration is
 * updated, and RESULT_OK tells the doctor's homepage to reload.
 */
class EditInfoActivity : BaseActivity<EditInfoViewModel>() {

    // Request code for the picture picker; onActivityResult acts only on results that carry it.
    private val requestAddImageCode = 13141

    override fun getContentViewId(): Int = R.layout.activity_edit_info

    override fun initView() {
        back.setOnClickListener(this)
        layout_select_front.setOnClickListener(this)
        layout_select_keshi.setOnClickListener(this)
        layout_select_zhuanye.setOnClickListener(this)
        layout_leibie.setOnClickListener(this)
        post.setOnClickListener(this)

        // Both requests start together, and the pickers do nothing until their data arrives.
        mViewModel.startFetchDoctorInfo.value = true
        mViewModel.startFetchDoctorClass.value = true
    }

    override fun subscribeUi(viewModel: EditInfoViewModel) {
        viewModel.doctorInfoResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.doctor?.let { doctor ->
                        mViewModel.doctorId = doctor.id
                        // The portrait is left out (null) unless a new one is uploaded.
                        mViewModel.postRegisterRequestBean = PostRegisterRequestBean(
                            code = null,
                            departmentId = doctor.departmentId,
                            frontImg = null,
                            hospitalId = doctor.hospitalId,
                            mobile = null,
                            name = doctor.name,
                            professionalClassCode = doctor.professionalClassCode,
                            professionalCode = doctor.professionalCode,
                            professionalType = doctor.professionalType,
                            hospitalIdName = doctor.hospitalName,
                            pwd = null,
                            inviteCode = null
                        )
                        // Shows the current portrait, which goes into the request only if it is
                        // replaced.
                        doctor_front.loadImageCircleCropExtend(this, doctor.frontImg)
                        doctor_name.text = doctor.name
                        hospital_name.text = doctor.hospitalName
                        select_keshi.text = doctor.department
                        select_zhuanye.text = doctor.title
                        select_leibie.text = doctor.professionalClassCodeName
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {
                }
            }
        })

        viewModel.doctorClassResponse.observe(this, Observer {
            // Only errors are handled here; the pickers read the lists from doctorClassResponse's
            // current value when they open.
            if (it?.status == Status.ERROR) showToast(it.message)
        })

        viewModel.deptListResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        mViewModel.keshiOptions2Items.clear()
                        data.deptList.forEach { dept ->
                            mViewModel.keshiOptions2Items.add(dept.child?.toMutableList() ?: mutableListOf())
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {
                }
            }
        })

        viewModel.uploadFileResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        mViewModel.postRegisterRequestBean?.frontImg = data.fileList.joinToString(",") { file -> file.pic_id }
                        // The loading dialog stays up at this point; it closes when the update
                        // itself responds.
                        mViewModel.postUpdateRegisterRequest.value = mViewModel.postRegisterRequestBean
                    }
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })

        viewModel.postUpdateRegisterResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("保存成功")
                    // Set before finish, so the calling screen receives RESULT_OK and reloads.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for another request code, is ignored.
        if (requestCode == requestAddImageCode && resultCode == Activity.RESULT_OK) {
            val selectMedia = PictureSelector.obtainMultipleResult(data)
            if (selectMedia.size > 0) {
                // The preview changes right away, but nothing is uploaded until Save. A later pick
                // replaces the stored path.
                doctor_front.loadImageCircleCropExtend(this, selectMedia[0].path)
                mViewModel.localPath = selectMedia[0].path
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.layout_select_front -> {
                // Allows at most one image, from the gallery or the camera; the result comes back
                // through onActivityResult with requestAddImageCode.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideImageEngine)
                    .maxSelectNum(1)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .minimumCompressSize(100)
                    .isDragFrame(false)
                    .forResult(requestAddImageCode)
            }
            R.id.layout_select_keshi -> {
                // Does nothing until the department list has arrived.
                mViewModel.deptListResponse.value?.data?.let { data ->
                    val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, _, _ ->
                        val child = data.deptList[options1].child ?: return@OnOptionsSelectListener
                        // Guards against an empty second column, where option2 may not point to a
                        // child.
                        if (option2 !in child.indices) return@OnOptionsSelectListener
                        select_keshi.text = String.format("%s %s", data.deptList[options1].name, child[option2].name)
                        // Only the bean changes here; the server sees the new value on Save.
                        mViewModel.postRegisterRequestBean?.departmentId = child[option2].id.toString()
                    }).build<Any>()
                    pvOptions.setPicker(data.deptList, mViewModel.keshiOptions2Items)
                    pvOptions.show()
                }
            }
            R.id.layout_select_zhuanye -> {
                // Needs the class lists, so a tap before they arrive does nothing.
                mViewModel.doctorClassResponse.value?.data?.let { data ->
                    val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                        select_zhuanye.text = data.zhuanyeList[options1].positionName
                        // The position id is sent as text in professionalCode.
                        mViewModel.postRegisterRequestBean?.professionalCode = data.zhuanyeList[options1].positionId.toString()
                    }).build<Any>()
                    pvOptions.setPicker(data.zhuanyeList)
                    pvOptions.show()
                }
            }
            R.id.layout_leibie -> {
                mViewModel.doctorClassResponse.value?.data?.let { data ->
                    val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                        select_leibie.text = data.leibieList[options1].positionName
                        // The position id is stored as given, without conversion.
                        mViewModel.postRegisterRequestBean?.professionalClassCode = data.leibieList[options1].positionId
                    }).build<Any>()
                    pvOptions.setPicker(data.leibieList)
                    pvOptions.show()
                }
            }
            R.id.post -> {
                // Before the doctor's info has loaded there is no bean, so Save does nothing and
                // shows no loading dialog.
                val bean = mViewModel.postRegisterRequestBean ?: return
                showPostLoading()
                // With no new portrait, the bean goes out with frontImg still null.
                if (mViewModel.localPath.isEmpty()) {
                    mViewModel.postUpdateRegisterRequest.value = bean
                } else {
                    // Compression runs under the activity's compositeDisposable, which ties it to
                    // this screen.
                    CompressImageManager.createCompressImageManager()
                        .startCompressImage(mutableListOf(mViewModel.localPath), compositeDisposable,
                            object : CompressImageManager.CompressImageObserver {
                                override fun onSuccess(compressFiles: MutableList<UploadFileBean>) {
                                    // Hands the compressed paths to the view model; the upload's
                                    // result comes back in uploadFileResponse.
                                    mViewModel.compressImgageLocalFiles.value =
                                        compressFiles.map { it.localFilePath }.toMutableList()
                                }

                                override fun onError(e: Throwable) {
                                    // The loading dialog has to close here too, since no later
                                    // step will run.
                                    dismissLoading()
                                    showToast("压缩图片出错，请重试...")
                                }
                            })
                }
            }
        }
    }
}
