/*
 * Screen for writing a new doctor article or editing an existing one, chosen by a Long article id
 * in the launch intent, where 0 means a new article. When editing, the id goes to the view model,
 * and the loaded detail fills the title, body and cover image. Tapping post checks the fields. It
 * then either compresses the chosen cover and builds the request from the upload result, or, for
 * an edit that keeps the loaded cover, posts at once with the stored image id. Each response is
 * observed in subscribeUi: a successful post closes the screen with RESULT_OK, and errors show a
 * toast.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.bean.PostDoctorArticleRequestBean
import com.vellalor.doctorplus.util.GlideImageEngine
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.util.compress.CompressImageManager
import com.vellalor.doctorplus.util.compress.UploadFileBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.activity_post_article.*

class PostArticleActivity : BaseActivity<PostArticleViewModel>(), View.OnClickListener {

    // Stays 0 for a new article, or holds the id of the article being edited, read in initView;
    // every branch between create and reedit tests it against 0.
    private var reeditId: Long = 0L

    // Storage and camera permissions the image picker needs; all three are checked together and
    // requested as one batch.
    private val permissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private val permissionRequestCode = 4177

    private val requestAddImageCode = 13141

    // Called by the base class with the view model; every observer ignores statuses other than
    // SUCCESS and ERROR, and a null wrapper matches neither.
    override fun subscribeUi(viewModel: PostArticleViewModel) {
        viewModel.doctorarticleDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> it.data?.let { bean ->
                    edit_article_title.setText(bean.article.title)
                    edit_article_content.setText(bean.article.content)
                    add_img.loadImageExtend(this, bean.article.topImg)
                    // Keeps the server id of the current cover, so an edit without a new picture
                    // can post this id directly instead of uploading again.
                    mViewModel.oldImgId = bean.article.topImgId

                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.postDoctorArticleResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // Success handling is the same for create and reedit: toast, report RESULT_OK
                    // to the launching screen, then close.
                    showToast("保存成功.")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.postReeditArticleResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    showToast("保存成功.")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.uploadFileResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // Joins the uploaded picture ids into a comma string, e.g. ids 12 and 34 give
                    // "12,34," and then "12,34" after the trailing comma is removed; an empty list
                    // leaves "" and nothing is deleted.
                    it.data?.let { bean ->
                        val builder = StringBuilder()
                        bean.fileList.forEach {
                            builder.append(it.pic_id).append(",")
                        }
                        if (builder.toString().isNotEmpty())
                            builder.deleteCharAt(builder.length - 1)
                        // Line breaks in title and content are turned into "<br/>" before posting;
                        // reedit also sends the article id as a string.
                        if (reeditId == 0L)
                            mViewModel.postDoctorArticleRequest.value = PostDoctorArticleRequestBean(
                                edit_article_content.text.toString().replace("\n", "<br/>"),
                                edit_article_title.text.toString().replace("\n", "<br/>"),
                                builder.toString()
                            )
                        else
                            mViewModel.postReeditArticleRequest.value = PostDoctorArticleRequestBean(
                                edit_article_content.text.toString().replace("\n", "<br/>"),
                                edit_article_title.text.toString().replace("\n", "<br/>"),
                                builder.toString(),
                                reeditId.toString()
                            )
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        // A missing extra defaults to 0, which makes the screen a new-article form.
        reeditId = intent.getLongExtra(KEY_REEDIT_ID, 0L)
        back.setOnClickListener(this)
        add_img.setOnClickListener(this)
        cancel.setOnClickListener(this)
        post.setOnClickListener(this)

        // Runtime permission checks only apply from API 23; below that nothing is requested. One
        // missing permission is enough to request the whole list again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var hasPermission = true
            permissionList.forEach {
                if (ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    hasPermission = false
                }
            }
            if (!hasPermission)
                ActivityCompat.requestPermissions(
                    this,
                    permissionList,
                    permissionRequestCode
                )
        }

        // Setting the id asks the view model for the article detail, which arrives on
        // doctorarticleDetailResponse above.
        if (reeditId != 0L) {
            mViewModel.doctorarticleId.value = reeditId
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestAddImageCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker is limited to one selection, so only the first result is used; a
                    // cancelled pick or an empty list leaves the cover unchanged.
                    val imgList = PictureSelector.obtainMultipleResult(data)
                    if (imgList.size > 0) {
                        add_img.loadImageExtend(this, imgList[0].path)
                        mViewModel.localPath = imgList[0].path
                        // Clearing the old id marks the cover as replaced, so posting an edit
                        // takes the compress-and-upload branch instead of reusing the old id.
                        mViewModel.oldImgId = ""
                    }
                }
            }

        }
    }

    // Only our own request code is handled here; other codes fall through to the base
    // implementation.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            permissionRequestCode -> {
                if (!checkHasPermission(grantResults)) {
                    showToast("请允许使用拍照、文件夹读写权限.")
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun checkHasPermission(grantResults: IntArray): Boolean {
        var allSuccess = true
        // An empty result array counts as not granted, as does any single denied entry.
        if (grantResults.isNotEmpty())
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED)
                    allSuccess = false
            }
        else
            allSuccess = false
        return allSuccess
    }

    // On each touch-down the base class still receives the event after the keyboard is hidden, so
    // taps keep reaching their views.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            //点击editText以外的区域
            val v: View? = currentFocus
            //收起软键盘
            ViewHelpers.hideKeyboard(ev, v, this)
        }
        return super.dispatchTouchEvent(ev)

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // Back and cancel both close without setting a result.
            R.id.back, R.id.cancel -> finish()
            R.id.add_img -> {
                // Opens an image-only gallery with a camera entry, loaded through Glide and
                // limited to one picture; the result returns to onActivityResult under
                // requestAddImageCode.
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
            // Checks run in order and stop at the first failure: title, cover (only for new
            // articles), empty body, then body length, where 3000 characters is still accepted and
            // 3001 is rejected.
            R.id.post -> {
                if (edit_article_title.text.toString().isEmpty()) {
                    showToast("请输入文章标题")
                    return
                }
                if (reeditId == 0L && mViewModel.localPath.isEmpty()) {
                    showToast("请输入文章封面")
                    return
                }
                if (edit_article_content.text.toString().isEmpty()) {
                    showToast("请输入文章正文")
                    return
                }
                if (edit_article_content.text.toString().length > 3000) {
                    showToast("文章正文超出字数限制")
                    return
                }
                // The loading indicator is shown before compression; the compression error
                // callbacks below dismiss it.
                showPostLoading()
                //然后再上传图片
                if (reeditId == 0L) {
                    CompressImageManager.createCompressImageManager()
                        .startCompressImage(
                            mutableListOf<String>().apply {
                                add(mViewModel.localPath)
                            },
                            compositeDisposable, object :
                                CompressImageManager.CompressImageObserver {
                                // Only the local paths of the compressed files are passed on, in
                                // the order they are returned.
                                override fun onSuccess(compressFiles: MutableList<UploadFileBean>) {
                                    val tempList = mutableListOf<String>()
                                    compressFiles.forEach {
                                        tempList.add(it.localFilePath)
                                    }
                                    mViewModel.compressImgageLocalFiles.value = tempList
                                }

                                override fun onError(e: Throwable) {
                                    dismissLoading()
                                    showToast("压缩图片出错，请重试...")
                                }

                            })
                } else if (mViewModel.oldImgId.isEmpty()) {
                    CompressImageManager.createCompressImageManager()
                        .startCompressImage(
                            mutableListOf<String>().apply {
                                add(mViewModel.localPath)
                            },
                            compositeDisposable, object :
                                CompressImageManager.CompressImageObserver {
                                override fun onSuccess(compressFiles: MutableList<UploadFileBean>) {
                                    val tempList = mutableListOf<String>()
                                    compressFiles.forEach {
                                        tempList.add(it.localFilePath)
                                    }
                                    mViewModel.compressImgageLocalFiles.value = tempList
                                }

                                override fun onError(e: Throwable) {
                                    dismissLoading()
                                    showToast("压缩图片出错，请重试...")
                                }

                            })
                } else {
                    mViewModel.postReeditArticleRequest.value = PostDoctorArticleRequestBean(
                        edit_article_content.text.toString().replace("\n", "<br/>"),
                        edit_article_title.text.toString().replace("\n", "<br/>"),
                        mViewModel.oldImgId,
                        reeditId.toString()
                    )
                }
            }
        }
    }

    // Layout whose views are reached through the synthetic imports, such as edit_article_title and
    // add_img.
    override fun getContentViewId(): Int {
        return R.layout.activity_post_article
    }

    companion object {
        /**
         * Intent extra key for the article id; callers put a Long, and leaving it out opens the
         * screen for a new article.
         */
        const val KEY_REEDIT_ID = "KEY_REEDIT_ID"
    }

}
