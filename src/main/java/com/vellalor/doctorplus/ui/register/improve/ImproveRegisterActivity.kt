/*
 * Collects a doctor's registration details into the request bean held by the view model and then
 * sends it in a fixed order. Text edits, picker choices and results from the hospital search and
 * image picker each write one field of the bean. Next checks the fields in order, then compresses
 * the chosen portrait and passes the compressed paths to compressImgageLocalFiles. When
 * uploadFileResponse succeeds, its file ids become frontImg and the bean is posted as a new
 * registration or an update, chosen by doctorId. On success the certificate screen opens with the
 * doctor id.
 */
package com.vellalor.doctorplus.ui.register.improve

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageCircleCropExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.register.certificate.CertificateRegisterActivity
import com.vellalor.doctorplus.ui.register.improve.hosipital.SearchHosipitalActivity
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalBean
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.util.GlideImageEngine
import com.vellalor.doctorplus.util.compress.CompressImageManager
import com.vellalor.doctorplus.util.compress.UploadFileBean
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

class ImproveRegisterActivity : BaseActivity<ImproveRegisterViewModel>() {

    companion object {
        /**
         * Extra key under which the caller passes the request bean that initView reads.
         */
        const val KEY_POSTREGISTERREQUESTBEAN = "KEY_POSTREGISTERREQUESTBEAN"
    }

    /**
     * Storage read/write and camera, needed by the image picker that can also take a photo; all
     * three are checked and requested together.
     */
    private val permissionList = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    )

    /**
     * The three request codes must stay distinct: one tells permission results apart, and two tell
     * the image-picker and hospital-search results apart in onActivityResult.
     */
    private val permissionRequestCode = 4177
    private val requestAddImageCode = 13141

    private val requestHostipitalCode = 13413

    override fun getContentViewId(): Int = R.layout.activity_improve_register

    /**
     * Registers every response observer; the picker data is not copied here, as the pickers read
     * the latest LiveData value when they open.
     */
    override fun subscribeUi(viewModel: ImproveRegisterViewModel) {
        // Only failures are handled here; a successful result stays in doctorClassResponse.value,
        // where the speciality and category pickers read it on click.
        viewModel.doctorClassResponse.observe(this, Observer {
            when(it?.status){
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        } )

        // On success the department list feeds the second picker column. The first column reads
        // deptListResponse.value directly.
        viewModel.deptListResponse.observe(this, Observer {
            when(it?.status){
                Status.SUCCESS -> {
                    it.data?.run {
                        // One child list per department, an empty one for a department without
                        // any, so the second picker column lines up with deptList; the list is
                        // cleared first, so a repeated response does not add the lists again.
                        viewModel.keshiOptions2Items.clear()
                        for (deptListBean in this.deptList){
                            viewModel.keshiOptions2Items.add(deptListBean.child ?: emptyList())
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.uploadFileResponse.observe(this, Observer {
            when(it?.status){
                Status.SUCCESS -> {
                    it.data?.run {
                        // Joins the uploaded file ids with commas and drops the trailing one, so
                        // ids 7 and 9 give "7,9". An empty file list leaves the builder empty, so
                        // the deletion is skipped and frontImg becomes "".
                        val stringBuilder = StringBuilder()
                        for (mFileBean in fileList){
                            stringBuilder.append(mFileBean.pic_id).append(",")
                        }
                        if (stringBuilder.toString().isNotEmpty()){
                            stringBuilder.deleteCharAt(stringBuilder.length - 1)
                        }
                        mViewModel.postRegisterRequestBean?.frontImg = stringBuilder.toString()

                        // A doctorId of 0 means no doctor record has been created on this screen
                        // yet, so the bean is posted as a new registration. Otherwise it is posted
                        // as an update of the stored record.
                        if (viewModel.doctorId == 0L){
                            mViewModel.postRegisterRequest.value = mViewModel.postRegisterRequestBean
                        }else{
                            mViewModel.postUpdateRegisterRequest.value = mViewModel.postRegisterRequestBean
                        }

                    }
                }
                // An upload failure ends the flow here, so the loading indicator has to be closed
                // before the toast.
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })


        viewModel.postRegisterResponse.observe(this, Observer {
            when(it?.status){
                Status.SUCCESS -> {
                    dismissLoading()
                    it.data?.run {
                        // Keeping the new id makes a later Next on this screen, for example after
                        // returning from the certificate screen, take the update path instead of
                        // registering again.
                        mViewModel.doctorId = doctor.id
                        val intent = Intent(this@ImproveRegisterActivity , CertificateRegisterActivity::class.java)
                        intent.putExtra("KEY_DOCTOR_ID" , doctor.id)
                        startActivity(intent)
                    }

                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

        // The update response body is not read; the certificate screen gets the id stored after
        // the first registration.
        viewModel.postUpdateRegisterResponse.observe(this, Observer {
            when(it?.status){
                Status.SUCCESS -> {
                    dismissLoading()
                    val intent = Intent(this@ImproveRegisterActivity , CertificateRegisterActivity::class.java)
                    intent.putExtra("KEY_DOCTOR_ID" , mViewModel.doctorId)
                    startActivity(intent)
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })


    }

    override fun initView() {
        // The bean comes from the previous screen. Every later input writes into this same object,
        // and Next posts it after the image upload.
        mViewModel.postRegisterRequestBean= intent.getParcelableExtra(KEY_POSTREGISTERREQUESTBEAN)

        // Runtime permissions are checked only on API 23 and later. If any of the three is
        // missing, all three are requested at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var allGranted = true
            for (permission in permissionList) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }

            if (!allGranted) {
                ActivityCompat.requestPermissions(this,
                    permissionList, permissionRequestCode)
            }
        }

        //医生姓名
        findViewById<EditText>(R.id.edit_doctor_name).addTextChangedListener(object : TextWatcher{
            // Copying the text after each change keeps name equal to the field's current content,
            // so Next checks what is on screen.
            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    mViewModel.postRegisterRequestBean?.name = toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The activity itself is the click listener for every control; onClick dispatches on the
        // view id.
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_front).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_chinese).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_west).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_all).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.layout_to_hosipital).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_keshi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_zhuanye).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_leibie).setOnClickListener(this)
        findViewById<TextView>(R.id.next_button).setOnClickListener(this)

        //获取下拉数据
        mViewModel.startFetchDoctorClass.value = true

    }

    /**
     * Handles only this screen's request code. A denial only shows a toast and does not block the
     * form; other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> if (!checkHasPermission(grantResults)) {
                showToast("请允许使用拍照、文件夹读写权限.")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Returns true only if at least one result exists and each one is granted. An empty array, as
     * from a cancelled request, counts as not granted.
     */
    private fun checkHasPermission(grantResults: IntArray): Boolean {
        var result = grantResults.isNotEmpty()
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false
            }
        }
        return result
    }

    /**
     * On each finger-down, the event and the focused view go to ViewHelpers.hideKeyboard. The
     * event is then always passed on, so touches still reach the views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev!=null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            ViewHelpers.hideKeyboard(ev,view,this)
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult (requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult (requestCode, resultCode, data);
        // The picker allows one image, so only the first entry is used: it is shown cropped to a
        // circle and its path becomes localPath, which Next requires.
        if (requestCode == requestAddImageCode) {
            if (resultCode == Activity.RESULT_OK) {//返回成功
                val selectMedia = PictureSelector.obtainMultipleResult(data);
                if (selectMedia.size > 0) {
                    findViewById<ImageView>(R.id.doctor_front).loadImageCircleCropExtend(this , selectMedia[0].path)
                    mViewModel.localPath = selectMedia[0].path
                }

            }
        }else if (requestCode == requestHostipitalCode){
            // The search screen returns the chosen hospital under KEY_RESULT_HOSPITAL. Its id is
            // stored as a string for the request, and its name is stored and displayed.
            if (resultCode == Activity.RESULT_OK && data!= null){
                val bean = data.getParcelableExtra("KEY_RESULT_HOSPITAL") as HosipitalBean
                mViewModel.postRegisterRequestBean?.hospitalId = bean.id.toString()
                mViewModel.postRegisterRequestBean?.hospitalIdName = bean.hospitalName
                findViewById<TextView>(R.id.select_hosipitalname).text = bean.hospitalName
            }
        }
    }

    /**
     * Sets all three type flags to unchecked, so each type handler can then check only its own
     * flag and the three behave as a single choice.
     */
    private fun initSelectFlag(){
        findViewById<ImageView>(R.id.flag_chinese).setImageResource(R.mipmap.icon_single_round_check_false)
        findViewById<ImageView>(R.id.flag_west).setImageResource(R.mipmap.icon_single_round_check_false)
        findViewById<ImageView>(R.id.flag_all).setImageResource(R.mipmap.icon_single_round_check_false)
    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.back -> {
                finish()
            }
            // Opens the gallery for images with a camera option, limited to one selection; the
            // result returns to onActivityResult under requestAddImageCode.
            R.id.layout_select_front -> {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .imageEngine(GlideImageEngine)
                    .minimumCompressSize(100)
                    .isDragFrame(false)
                    .forResult(requestAddImageCode);
            }
            // Each of the three type options marks its own flag and stores its own fixed code in
            // professionalType; the last option tapped wins.
            R.id.layout_select_chinese -> {
                initSelectFlag()
                findViewById<ImageView>(R.id.flag_chinese).setImageResource(R.mipmap.icon_single_round_check_true)
                mViewModel.postRegisterRequestBean?.professionalType = "1"
            }
            R.id.layout_select_west -> {
                initSelectFlag()
                findViewById<ImageView>(R.id.flag_west).setImageResource(R.mipmap.icon_single_round_check_true)
                mViewModel.postRegisterRequestBean?.professionalType = "0"
            }
            R.id.layout_select_all -> {
                initSelectFlag()
                findViewById<ImageView>(R.id.flag_all).setImageResource(R.mipmap.icon_single_round_check_true)
                mViewModel.postRegisterRequestBean?.professionalType = "2"
            }
            // The chosen hospital comes back through onActivityResult under requestHostipitalCode.
            R.id.layout_to_hosipital -> {
                startActivityForResult(
                    Intent(this@ImproveRegisterActivity,
                        SearchHosipitalActivity::class.java) ,
                    requestHostipitalCode
                )
            }
            // Nothing opens until the department list has loaded. The picker has two linked
            // columns: departments, and the child lists built in the deptListResponse observer,
            // one per department.
            R.id.layout_select_keshi -> {
                val value = mViewModel.deptListResponse.value
                value?.run {
                    value.data?.run {
                        val pvOptions = OptionsPickerBuilder(this@ImproveRegisterActivity, OnOptionsSelectListener  { options1, option2, options3, v ->
                            // A department without sub-departments offers nothing to pick.
                            val child = this.deptList[options1].child?.getOrNull(option2) ?: return@OnOptionsSelectListener
                            // Shows parent and child names separated by a space, but only the
                            // child's id is sent as departmentId.
                            findViewById<TextView>(R.id.select_keshi).text = String.format("%s %s" , this.deptList[options1].name ,
                                child.name)
                            mViewModel.postRegisterRequestBean?.departmentId = child.id.toString()
                        })
                            .isRestoreItem(true)
                            .build<Any>()

                        pvOptions.setPicker(this.deptList, mViewModel.keshiOptions2Items)//二级选择器
                        pvOptions.show()

                    }
                }

            }
            // Single-column picker over zhuanyeList; it does nothing until the doctor-class data
            // has loaded.
            R.id.layout_select_zhuanye -> {
                val value = mViewModel.doctorClassResponse.value
                value?.run {
                    value.data?.run {
                        val pvOptions = OptionsPickerBuilder(this@ImproveRegisterActivity , OnOptionsSelectListener  { options1, option2, options3, v ->
                            findViewById<TextView>(R.id.select_zhuanye).text = this.zhuanyeList[options1].positionName
                            // The selected entry's positionId is sent as a string in
                            // professionalCode, and its positionName is shown.
                            mViewModel.postRegisterRequestBean?.professionalCode = this.zhuanyeList[options1].positionId.toString()

                        }).build<Any>()

                        pvOptions.setPicker(this.zhuanyeList)
                        pvOptions.show()
                    }

                }

            }
            // Same single-column pattern as the speciality picker, but over leibieList, and it
            // fills professionalClassCode.
            R.id.layout_leibie -> {
                val value = mViewModel.doctorClassResponse.value
                value?.run {
                    value.data?.run {
                        val pvOptions = OptionsPickerBuilder(this@ImproveRegisterActivity, OnOptionsSelectListener  { options1, option2, options3, v ->
                            findViewById<TextView>(R.id.select_leibie).text = this.leibieList[options1].positionName
                            mViewModel.postRegisterRequestBean?.professionalClassCode = this.leibieList[options1].positionId

                        }).build<Any>()

                        pvOptions.setPicker(this.leibieList)
                        pvOptions.show()
                    }
                }


            }

            // The fields are checked in a fixed order: portrait, name, hospital, department,
            // speciality, category. The first empty one shows its toast and stops, so at most one
            // message appears per tap.
            R.id.next_button -> {
                //检测信息是否填写完整
                if (mViewModel.localPath.isEmpty()){
                    showToast("请上传头像.")
                    return
                }
                if (mViewModel.postRegisterRequestBean?.name!!.isEmpty()){
                    showToast("请输入姓名.")
                    return
                }
                if (mViewModel.postRegisterRequestBean?.hospitalId!!.isEmpty()){
                    showToast("请选择医院.")
                    return
                }

                if (mViewModel.postRegisterRequestBean?.departmentId!!.isEmpty()){
                    showToast("请选择科室.")
                    return
                }

                if (mViewModel.postRegisterRequestBean?.professionalCode!!.isEmpty()){
                    showToast("请选择专业技术职务.")
                    return
                }

                if (mViewModel.postRegisterRequestBean?.professionalClassCode!!.isEmpty()){
                    showToast("请选择专业技术职务类别.")
                    return
                }

                // The loading indicator stays up through compression, upload and the register or
                // update call; it is dismissed in the register and update observers or when
                // compression or the upload fails.
                showPostLoading()
                // The compressor takes a list of paths, so the single portrait path is wrapped in
                // a one-element list.
                val files = ArrayList<String>()
                files.add(mViewModel.localPath)
                CompressImageManager.createCompressImageManager().startCompressImage(files, compositeDisposable, object : CompressImageManager.CompressImageObserver{
                    // Gathers the local path of each compressed file and publishes the list
                    // through compressImgageLocalFiles; the upload result later arrives through
                    // uploadFileResponse.
                    override fun onSuccess(compressFiles: MutableList<UploadFileBean>) {
                        val compressFilePath = ArrayList<String>()
                        for (uploadFileBean in compressFiles){
                            compressFilePath.add(uploadFileBean.localFilePath)
                        }
                        mViewModel.compressImgageLocalFiles.value = compressFilePath
                    }

                    // A compression failure ends the flow before anything is sent, so the loading
                    // indicator is closed here and the user can tap Next again.
                    override fun onError(e: Throwable) {
                        dismissLoading()
                        showToast("压缩图片出错，请重试...")
                    }
                })
            }
        }
    }
}
