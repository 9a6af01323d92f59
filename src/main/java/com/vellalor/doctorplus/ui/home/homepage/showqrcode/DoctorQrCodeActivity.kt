/*
 * Shows a doctor's profile and QR code in two parallel sets of views, and lets the user save a
 * snapshot of the profile block and share it to WeChat. initView wires the click listeners,
 * registers the WeChat API, asks for storage permissions and sets the view model's two trigger
 * values, which start the QR code and doctor info fetches. The observers in subscribeUi then fill
 * both view sets as results arrive. Tapping share captures ll_doctor_info as a bitmap, saves it
 * once to external Pictures storage and opens ShareDialog. The dialog's callbacks send the bitmap
 * to a WeChat chat or timeline, or report where the file was saved.
 */
package com.vellalor.doctorplus.ui.home.homepage.showqrcode

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.GlideImageLoaderUtil
import com.vellalor.doctorplus.widget.ProcessRatingBar
import com.vellalor.doctorplus.widget.ShareDialog
import com.vellalor.doctorplus.widget.tencentim.utils.ImageUtil
import com.vellalor.doctorplus.widget.tencentim.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DoctorQrCodeActivity : BaseActivity<ShowQrCodeViewModel>() {
    /**
     * Created and registered in initView, and used by wechatShare, so sharing depends on initView
     * having run first; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var api: IWXAPI
    override fun getContentViewId(): Int {
        return R.layout.activity_doctor_qrcode
    }

    /**
     * Both observers write each value twice, once into the plain-id views and once into the
     * matching "_qr" views, so both view sets show the same data. Only the QR code stream drives
     * the loading dialog: LOADING shows it, and SUCCESS or ERROR dismisses it. The doctor info
     * stream has no LOADING branch and never touches the dialog.
     */
    override fun subscribeUi(viewModel: ShowQrCodeViewModel) {
        mViewModel.qrCodeResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // A SUCCESS with null data only dismisses the loading dialog and leaves every
                    // view unchanged.
                    it.data?.apply {
                        GlideImageLoaderUtil.loadImageWithStringCircle(this@DoctorQrCodeActivity, doctor.frontImg, findViewById(R.id.doctor_portrait))
                        findViewById<TextView>(R.id.doctor_name).text = doctor.name
                        findViewById<TextView>(R.id.doctor_duty).text = doctor.title
                        findViewById<TextView>(R.id.doctor_department).text = doctor.department
                        findViewById<TextView>(R.id.hospital_name).text = doctor.hospitalName
                        findViewById<TextView>(R.id.doctor_good_at).text = doctor.professional
                        GlideImageLoaderUtil.loadImageWithString(this@DoctorQrCodeActivity, doctor.qrCode, findViewById(R.id.img_doctor_qrcode))

                        GlideImageLoaderUtil.loadImageWithStringCircle(this@DoctorQrCodeActivity, doctor.frontImg, findViewById(R.id.doctor_portrait_qr))
                        findViewById<TextView>(R.id.doctor_name_qr).text = doctor.name
                        findViewById<TextView>(R.id.doctor_duty_qr).text = doctor.title
                        findViewById<TextView>(R.id.doctor_department_qr).text = doctor.department
                        findViewById<TextView>(R.id.hospital_name_qr).text = doctor.hospitalName
                        findViewById<TextView>(R.id.doctor_good_at_qr).text = doctor.professional
                        GlideImageLoaderUtil.loadImageWithString(this@DoctorQrCodeActivity, doctor.qrCode, findViewById(R.id.img_doctor_qrcode_qr))
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                    dismissLoading()
                }
                Status.LOADING -> {
                    showfetchLoading()
                }
            }
        })

        viewModel.doctorInfoResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.apply {
                        findViewById<TextView>(R.id.today_count).text = todayCount
                        // setSelectedNumber takes an Int, so mark is converted with toInt() first.
                        findViewById<ProcessRatingBar>(R.id.ratingbar).setSelectedNumber(mark.toInt())
                        findViewById<TextView>(R.id.attention).text = attention.toString()
                        findViewById<TextView>(R.id.dec).text = doctor.dec

                        findViewById<TextView>(R.id.today_count_qr).text = todayCount
                        findViewById<ProcessRatingBar>(R.id.ratingbar_qr).setSelectedNumber(mark.toInt())
                        findViewById<TextView>(R.id.attention_qr).text = attention.toString()
                        findViewById<TextView>(R.id.dec_qr).text = doctor.dec
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    /**
     * The WeChat API is created here before any share tap can reach wechatShare. The permission
     * request is asynchronous and does not hold back the two fetches started at the end.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_doctor_qrcode).setOnClickListener(this)
        api = WXAPIFactory.createWXAPI(this, appId, true)
        api.registerApp(appId)
        // Below API 23, permissions are granted at install time, so the runtime check and request
        // are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //验证是否许可权限
            if (!permissionList.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
                //申请权限
                ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode)
            }
        }
        // Non-null values make the view model's switchMap start both requests; setting them again
        // later would start fresh requests.
        mViewModel.startGetQrcode.value = true
        mViewModel.startFetchDoctorInfo.value = true
    }

    /**
     * Only this screen's storage request code is handled here, and other codes go to super. A
     * denial shows a toast and nothing is retried, so a later save can still fail.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (!checkHasPermission(grantResults)) {
                showToast("请允许使用文件夹读写权限.")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * An empty grantResults array, which Android delivers when the request is interrupted, counts
     * as not granted.
     */
    private fun checkHasPermission(grantResults: IntArray): Boolean {
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back -> {
                finish()
            }
            // The bitmap is taken from the drawing cache on every tap, but the file is written
            // only on the first successful tap. Later taps reuse localFilePath, while the WeChat
            // callbacks receive the freshly captured bitmap.
            R.id.tv_share_doctor_qrcode -> {
                findViewById<LinearLayout>(R.id.ll_doctor_info).isDrawingCacheEnabled = true
                val bitmap = findViewById<LinearLayout>(R.id.ll_doctor_info).drawingCache
                if (localFilePath.isEmpty()) {
                    // saveBitmap returns null on an IO failure, e.g. without the storage
                    // permission; the dialog is then not shown.
                    localFilePath = saveBitmap(bitmap)?.path ?: return showToast("请允许使用文件夹读写权限.")
                }
                ShareDialog.onNewInstance(localFilePath).apply {
                    onDialogClickListener = (object : ShareDialog.OnSelectClickListener {

                        override fun onWechatFriend() {
                            wechatShare(KEY_WECHAT_FRIEND_SESSION, bitmap)
                        }

                        override fun onWechatCircle() {
                            wechatShare(KEY_WECHAT_FRIEND_CIRCLE, bitmap)
                        }

                        // Strips the external storage root and its separator from the path, so
                        // with a root of /storage/emulated/0 the toast shows only
                        // Pictures/<timestamp>.jpg.
                        override fun onDownLoad() {
                            ToastUtil.toastLongMessage("下载成功到${localFilePath.replace(
                                Environment.getExternalStorageDirectory().toString() + File.separator, "")}")
                        }
                    })
                }.show(supportFragmentManager, "ShareDialog")
            }
        }
    }

    /**
     * Used both for the check in initView and for the request itself, so both always cover the
     * same pair of permissions.
     */
    private val permissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Lets onRequestPermissionsResult tell this request apart from others, which are passed to
     * super.
     */
    private val permissionRequestCode = 4177

    private val appId = "YOUR_WECHAT_APP_ID" // 微信appid
    /**
     * Stays empty until the first successful saveBitmap; onClick saves only while it is empty.
     */
    private var localFilePath: String = ""
    /**
     * Builds <external root>/Pictures, creating it if absent, then names the file from the current
     * time to the second. Two saves within the same second target the same name, and
     * FileOutputStream overwrites that file. Returns the File on success, or null if a
     * FileNotFoundException or IOException is raised.
     */
    private fun saveBitmap(bm: Bitmap): File? {
        var file: File? = null
        try {
            val imagePath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_PICTURES
            file = File(imagePath)
            if (!file.exists()) {
                file.mkdirs()
            }
            val localFile = imagePath + File.separator + DateTimeUtil.getNowTime("yyyyMMdd_HHmmss") + ".jpg"
            file = File(localFile)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val out = FileOutputStream(file)
            ImageUtil.compressImage(bm).compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            return file
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        /**
         * wechatShare compares flag against this value only, so any other flag, including
         * KEY_WECHAT_FRIEND_CIRCLE, is sent to the timeline.
         */
        const val KEY_WECHAT_FRIEND_SESSION = 0    //微信会话界面
        const val KEY_WECHAT_FRIEND_CIRCLE = 1    //微信朋友圈
    }

    /**
     * Wraps the compressed bitmap in a WXImageObject and attaches a thumbnail scaled to exactly
     * 200×200. The aspect ratio is not kept, so a 400×600 capture gives a stretched square
     * thumbnail.
     */
    private fun wechatShare(flag: Int, bmp: Bitmap) {
        val imageObject = WXImageObject(ImageUtil.compressImage(bmp))

        val msg = WXMediaMessage()
        msg.mediaObject = imageObject

        // 设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true)
        msg.setThumbImage(thumbBmp)

        val req = SendMessageToWX.Req()
        // The millisecond timestamp gives each request its own transaction label, which the WeChat
        // SDK returns in its response.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = if (flag == KEY_WECHAT_FRIEND_SESSION) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        api.sendReq(req)
    }
}
