/*
 * Shows a prescription-sharing card built from the ShareorderResponseData passed in the intent: it
 * loads the card's QR code image into two views and fills in the doctor name and deadline text.
 * Every click goes through onClick, which either shows or hides the share panel, sends the
 * captured layout_save view to WeChat as an image, or saves that same capture as a JPEG under the
 * public Pictures directory. initView must run before any click, because it creates wxApi and
 * reads the bean. On API 23 and above it also asks for storage permissions, and a refusal only
 * shows a toast.
 */
package com.vellalor.doctorplus.ui.share.qrcode

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.GlideImageLoaderUtil
import com.vellalor.doctorplus.widget.tencentim.utils.ImageUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.ByteArrayOutputStream
import java.io.File

import okio.Okio

class ShareorderQrcodeActivity : BaseActivity<ShareorderQrcodeViewModel>() {
    companion object {
        /**
         * Callers must put the ShareorderResponseData under this key before starting the activity.
         */
        const val KEY_BEAN = "KEY_BEAN"
    }

    /**
     * Both permissions are requested together, and checkHasPermission treats the request as
     * granted only when every one of them is granted.
     */
    private val permissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * onRequestPermissionsResult uses this code to pick out its own request; results for other
     * codes go to the superclass.
     */
    private val permissionRequestCode = 4177
    private lateinit var shareorderResponseData: ShareorderResponseData
    private val wxAppid: String = "YOUR_WX_APP_ID"
    /**
     * Created and registered in initView; wechatShare relies on it.
     */
    private lateinit var wxApi: IWXAPI

    override fun getContentViewId(): Int = R.layout.activity_shareorder_qrcode
    @SuppressLint("SetTextI18n")
    override fun initView() {
        //初始化微信固定步骤
        wxApi = WXAPIFactory.createWXAPI(this, wxAppid,true)
        //注册APPID
        wxApi.registerApp(wxAppid)
        shareorderResponseData = intent.getParcelableExtra(KEY_BEAN)
        // Both image views load the same qrCode string, so they show the same code.
        GlideImageLoaderUtil.loadImageWithString(this, shareorderResponseData.qrCode, findViewById(R.id.share_qrcode))
        GlideImageLoaderUtil.loadImageWithString(this, shareorderResponseData.qrCode, findViewById(R.id.share_qrcode_second))
        findViewById<TextView>(R.id.doctor_name_tip).text = "${shareorderResponseData.doctorName}医师为您开具了处方，请领取"
        findViewById<TextView>(R.id.deadline_tip).text = "有效截止：${shareorderResponseData.deadline}"
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.share_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_download_to_phone).setOnClickListener(this)
        // 微信相关
        findViewById<TextView>(R.id.tv_wechat_friend).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wechat_friend_circle).setOnClickListener(this)
        // Runtime permissions only exist from API 23; below that nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionList.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
                // 已经有这些权限
            } else ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults, which a cancelled request gives, counts as refused, so the
            // toast shows then too.
            if (!checkHasPermission(grantResults)) showToast("请允许使用文件夹读写权限.")
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * For example, [GRANTED, DENIED] gives false and [] gives false; only an all-GRANTED,
     * non-empty array gives true.
     */
    private fun checkHasPermission(grantResults: IntArray): Boolean = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * Left empty: the activity observes nothing from its view model.
     */
    override fun subscribeUi(viewModel: ShareorderQrcodeViewModel) {

    }

    /**
     * The drawing cache of layout_save provides one bitmap. Its ImageUtil.compressImage result
     * becomes the message body, and a 200x200 scaled copy becomes the preview. isToFriend picks a
     * chat session (true) or Timeline (false).
     */
    private fun wechatShare(isToFriend:Boolean) {
        findViewById<LinearLayout>(R.id.layout_save).let {
            it.isDrawingCacheEnabled = true
            val bitmap = it.drawingCache
            val wXMediaMessage = WXMediaMessage().also {
                WXImageObject(ImageUtil.compressImage(bitmap)).apply { it.mediaObject = this }
                //微信消息的预览图
                it.setThumbImage(Bitmap.createScaledBitmap(bitmap, 200, 200, true))
            }
            with(SendMessageToWX.Req()) {
                //分享消息请求
                transaction = System.currentTimeMillis().toString()//用于标识本次请求，请保持全局唯一
                message = wXMediaMessage
                scene = if (isToFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                //发送分享消息请求
                wxApi.sendReq(this)
            }
            // Dropping the cache after sending means the next capture redraws the view as it is
            // then.
            findViewById<LinearLayout>(R.id.layout_save)?.destroyDrawingCache()
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.back -> finish()
            R.id.share_button -> findViewById<RelativeLayout>(R.id.layout_share).visibility = View.VISIBLE
            R.id.tv_wechat_friend_circle -> wechatShare(false)
            R.id.tv_wechat_friend -> wechatShare(true)
            R.id.close_share -> findViewById<RelativeLayout>(R.id.layout_share).visibility = View.GONE
            // The card is captured from its views, so capture, compress and file write run on the
            // main thread, as do the toasts.
            R.id.tv_download_to_phone ->
                Observable.just(true).flatMap { _ ->
                    findViewById<LinearLayout>(R.id.layout_save)?.let {
                        it.isDrawingCacheEnabled = true
                        val bitmap = it.drawingCache
                        // The capture is encoded in memory as a JPEG at quality 100 before
                        // anything touches the disk.
                        val outputStream = ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this) }
                        // 保存图片所在路径和图片路径和名称
                        val rootPath =  Environment.getExternalStorageDirectory().toString() +
                                File.separator + Environment.DIRECTORY_PICTURES
                        // mkdirs creates the Pictures folder and any missing parents on first use.
                        with(File(rootPath)){ if (!this.exists()) this.mkdirs() }
                        // The name is a timestamp to the second, so two saves in the same second
                        // get the same path and the later write replaces the earlier file.
                        val path = rootPath + File.separator + DateTimeUtil.getNowTime("yyyyMMdd_HHmmss") + ".jpg"
                        val outputFile = File(path)
                        Okio.buffer(Okio.sink(outputFile)).write(outputStream.toByteArray()).close()
                        val uri = Uri.fromFile(outputFile)
                        // This broadcast asks the media scanner to index the new file so gallery
                        // apps can list it.
                        val intentBroadcast = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                        sendBroadcast(intentBroadcast)
                        findViewById<LinearLayout>(R.id.layout_save)?.destroyDrawingCache()
                      // Strips the storage root plus separator from the path, so the toast shows a
                      // path such as Pictures/<timestamp>.jpg.
                      return@flatMap Observable.just(path.replace("${Environment.getExternalStorageDirectory()}${File.separator}",""))
                    } ?: return@flatMap Observable.error<String>(NullPointerException())
                }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                            override fun onSubscribe(d: Disposable) {
                                // The subscription goes into compositeDisposable; the safe call
                                // skips this when it is null.
                                compositeDisposable?.add(d)
                            }
                            override fun onNext(t: String) = showToast("保存图片成功到${t}")
                            // Any exception thrown inside flatMap, such as a failed file write,
                            // ends up here.
                            override fun onError(e: Throwable) {
                                DebugLog.e("onError: $e")
                                showToast("照片处理失败,请重新尝试.")
                            }
                            // Observable.just completes after its one path, so there is nothing
                            // left to do.
                            override fun onComplete() = Unit
                        })
        }
    }
}
