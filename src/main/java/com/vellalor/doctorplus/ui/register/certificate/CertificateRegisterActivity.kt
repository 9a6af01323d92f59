/*
 * Runs the doctor certificate registration screen, which collects five images: a prescription
 * signature from SignatureActivity and four photos (both sides of the ID card and two
 * certificates) from PictureSelector. Picked paths are shown in their image views and stored in
 * the ViewModel. Commit checks that all five are present, compresses them in a fixed order and
 * hands the compressed paths to the ViewModel. The uploadFileResponse observer maps the returned
 * ids back by that same index order and sets postCertificateRequest. A successful
 * postCertificateResponse opens ShowstatusActivity and closes this screen.
 */
package com.vellalor.doctorplus.ui.register.certificate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.extend.loadImageExtendNonCache
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.register.certificate.bean.PostCertificateRequestBean
import com.vellalor.doctorplus.ui.register.certificate.signature.SignatureActivity
import com.vellalor.doctorplus.ui.register.showstatus.ShowstatusActivity
import com.vellalor.doctorplus.util.GlideImageEngine
import com.vellalor.doctorplus.util.compress.CompressImageManager
import com.vellalor.doctorplus.util.compress.UploadFileBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.activity_certificate_register.*

class CertificateRegisterActivity : BaseActivity<CertificateRegisterViewModel>(), View.OnClickListener {

    /** 权限申请存储卡读写 */
    private val permissionList = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    // Lets onRequestPermissionsResult tell this screen's permission request apart from others; the
    // request codes below likewise route each picker result to its image view in onActivityResult.
    private val permissionRequestCode = 4177

    /** 添加电子处方验证签名请求码 */
    private val requestAddDigitalSignCode = 13393

    /** 添加身份证正面请求码 */
    private val requestAddIdcardFrontCode = 13394

    /** 添加身份证反面请求码 */
    private val requestAddIdcardContraryCode = 13395

    /** 添加执业医师证书请求码 */
    private val requestAddCertCode = 13396

    /** 添加医师资格证书请求码 */
    private val requestAddDocCertCode = 13398

    companion object {
        const val KEY_DOCTOR_ID = "KEY_DOCTOR_ID"
    }

    override fun subscribeUi(viewModel: CertificateRegisterViewModel) {
        // On success this screen is finished after starting the status screen, so Back does not
        // return to the filled form.
        mViewModel.postCertificateResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    val intent = Intent(this, ShowstatusActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {}
            }
        })

        // This fires after the compressed files from commit have been uploaded. On success the
        // server's pic_id values go into a copy of the request bean, so the local paths stay for
        // another commit.
        viewModel.uploadFileResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        val postBean = mViewModel.postCertificateRequestBean?.copy()
                        // Fields follow upload order, matching imageList in onClick: index 0
                        // signature, 1 ID front, 2 ID back, 3 practising certificate, 4
                        // qualification certificate. If only three files come back,
                        // certDocPracList and docCertList keep the local paths from the copy, and
                        // entries past index 4 are ignored.
                        for (index in 0 until data.fileList.size) {
                            when (index) {
                                0 -> {
                                    postBean?.digitalSign =
                                        data.fileList[index].pic_id
                                }
                                1 -> {
                                    postBean?.idCardFront =
                                        data.fileList[index].pic_id
                                }
                                2 -> {
                                    postBean?.idCardBack =
                                        data.fileList[index].pic_id
                                }
                                3 -> {
                                    postBean?.certDocPracList =
                                        data.fileList[index].pic_id
                                }
                                4 -> {
                                    postBean?.docCertList =
                                        data.fileList[index].pic_id
                                }
                            }
                        }
                        // The loading dialog stays up on this path; only the
                        // postCertificateResponse observer and the error branches dismiss it.
                        mViewModel.postCertificateRequest.value = postBean
                    }
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {}
            }
        })
    }

    override fun getContentViewId() = R.layout.activity_certificate_register

    override fun initView() {
        mViewModel.postCertificateRequestBean =
            PostCertificateRequestBean(intent.getLongExtra(KEY_DOCTOR_ID, 0L).toString())
        back.setOnClickListener(this)
        add_digital_sign.setOnClickListener(this)
        add_idcard_front.setOnClickListener(this)
        add_idcard_contrary.setOnClickListener(this)
        add_cert.setOnClickListener(this)
        add_doc_cert.setOnClickListener(this)
        commit.setOnClickListener(this)

        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requests the whole list again if even one of the three permissions is not yet
            // granted.
            if (!permissionList.all {
                    ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) == PackageManager.PERMISSION_GRANTED
                }
            ) {
                ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The signature result is matched on request code alone, without checking resultCode; any
        // returned Intent is read for KEY_RESULT_PATH.
        if (requestCode == requestAddDigitalSignCode) {
            data?.let {
                val digitalSign = it.getStringExtra("KEY_RESULT_PATH")
                add_digital_sign.loadImageExtendNonCache(this, digitalSign)
                mViewModel.postCertificateRequestBean?.digitalSign = digitalSign
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // maxSelectNum(1) in onClick limits the picker to one image, so only the first entry
            // is used and an empty list leaves everything unchanged.
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.size > 0) {
                if (requestCode == requestAddIdcardFrontCode) {
                    add_idcard_front.loadImageExtend(this, list[0].path)
                    // ID card paths are kept in separate ViewModel fields, while certificate paths
                    // go straight into the request bean, where they stay local paths until the
                    // upload ids replace them in the copy.
                    mViewModel.idcardFrontLocalPath = list[0].path
                } else if (requestCode == requestAddIdcardContraryCode) {
                    add_idcard_contrary.loadImageExtend(this, list[0].path)
                    mViewModel.idcardContraryLocalPath = list[0].path
                } else if (requestCode == requestAddCertCode) {
                    add_cert.loadImageExtend(this, list[0].path)
                    mViewModel.postCertificateRequestBean?.certDocPracList = list[0].path
                } else if (requestCode == requestAddDocCertCode) {
                    add_doc_cert.loadImageExtend(this, list[0].path)
                    mViewModel.postCertificateRequestBean?.docCertList = list[0].path
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are left to the superclass.
        if (requestCode == permissionRequestCode) {
            if (!checkHasPermission(grantResults)) {
                showToast("请允许使用拍照、文件夹读写权限.")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun checkHasPermission(grantResults: IntArray): Boolean {
        // An empty result array, which Android returns when the request is interrupted, counts as
        // not granted.
        return grantResults.isNotEmpty() && grantResults.all {
            it == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.add_digital_sign -> {
                startActivityForResult(
                    Intent(this, SignatureActivity::class.java),
                    requestAddDigitalSignCode
                )
            }
            // All four photo buttons share one picker setup; only the request code differs, and it
            // picks which view and field receive the image.
            R.id.add_idcard_front,
            R.id.add_idcard_contrary,
            R.id.add_cert,
            R.id.add_doc_cert -> {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .imageEngine(GlideImageEngine)
                    .minimumCompressSize(100)
                    .isDragFrame(false)
                    .forResult(
                        when (v.id) {
                            R.id.add_idcard_front -> requestAddIdcardFrontCode
                            R.id.add_idcard_contrary -> requestAddIdcardContraryCode
                            R.id.add_cert -> requestAddCertCode
                            R.id.add_doc_cert -> requestAddDocCertCode
                            else -> 1
                        }
                    )
            }
            R.id.commit -> {
                mViewModel.postCertificateRequestBean?.let {
                    val imageList = arrayListOf<String>()
                    // Items are checked in submission order; the first missing one shows its own
                    // toast and stops, so nothing is compressed until all five are set.
                    if (it.digitalSign.isEmpty()) {
                        showToast("请上传电子处方签名.")
                        return@let
                    }
                    imageList.add(it.digitalSign)
                    if (mViewModel.idcardFrontLocalPath.isEmpty()) {
                        showToast("请上传身份证正面照片.")
                        return@let
                    }
                    imageList.add(mViewModel.idcardFrontLocalPath)
                    if (mViewModel.idcardContraryLocalPath.isEmpty()) {
                        showToast("请上传身份证反面照片.")
                        return@let
                    }
                    imageList.add(mViewModel.idcardContraryLocalPath)
                    if (it.certDocPracList.isEmpty()) {
                        showToast("请上传执业医师证书.")
                        return@let
                    }
                    imageList.add(it.certDocPracList)
                    if (it.docCertList.isEmpty()) {
                        showToast("请上传医师资格证书.")
                        return@let
                    }
                    imageList.add(it.docCertList)
                    // The loading dialog opened here is closed on compression failure, on upload
                    // failure, or when the post result arrives.
                    showPostLoading()
                    // 压缩上传图片
                    CompressImageManager.createCompressImageManager().startCompressImage(imageList,
                        compositeDisposable, object : CompressImageManager.CompressImageObserver {
                            override fun onSuccess(compressFiles: MutableList<UploadFileBean>) {
                                val localFilePath = arrayListOf<String>()
                                compressFiles.forEach { file ->
                                    localFilePath.add(file.localFilePath)
                                }
                                // The index mapping in the uploadFileResponse observer assumes
                                // this list keeps imageList's order.
                                mViewModel.compressImgageLocalFiles.value = localFilePath
                            }

                            override fun onError(e: Throwable) {
                                dismissLoading()
                                showToast("压缩图片出错，请重试...")
                            }
                        })
                }
            }
        }
    }
}
