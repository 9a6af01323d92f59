package com.vellalor.doctorplus.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.OkHttpHelper
import com.vellalor.doctorplus.ui.home.bean.VersionBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a new version's APK with the app's OkHttp client, shows the progress in a
 * notification, and opens the system installer when the file is complete.
 *
 * The APK is kept in the app's own Download folder, shared with the installer through a
 * FileProvider whose authority is "<package>.fileprovider" (paths in res/xml/update_file_paths.xml).
 */
class UpdateManager {

    companion object {
        private const val CHANNEL_ID = "app_update"
        private const val CHANNEL_NAME = "版本更新"
        private const val NOTIFICATION_ID = 4179
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

        /** Only one download runs at a time, however many managers are made. */
        @Volatile
        private var downloading = false
    }

    private val context: Context = BaseApplication.instance
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts downloading [updateBean]'s fileUrl in the background. A second call while a download
     * is running only says so.
     */
    fun startDownload(updateBean: VersionBean) {
        if (downloading) {
            toast("新版本正在下载中...")
            return
        }
        val request = try {
            // OkHttp's url() throws IllegalArgumentException for an address it cannot parse, which
            // is reported here instead of crashing.
            Request.Builder().url(updateBean.fileUrl).build()
        } catch (e: IllegalArgumentException) {
            toast("下载地址有误，无法更新")
            return
        }
        // The flag is set only after the request is built, so a bad address never leaves it set.
        downloading = true
        toast("开始下载新版本")
        // On API 26 and up, the channel must exist before the first progress notification.
        // Creating it again on a later download is allowed.
        createChannel()
        showProgress(0)

        // The file is named by the version, so a later update writes a different file.
        val apkFile = File(downloadFolder(), "doctorplus_${updateBean.version}.apk")
        OkHttpHelper.getOkHttpClient().newCall(request).enqueue(object : Callback {
            // This runs on OkHttp's worker thread. onDownloadFailed posts its toast to the main
            // thread.
            override fun onFailure(call: Call, e: IOException) {
                onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response and its body whether saving succeeds or throws.
                    response.use { saveBody(it, apkFile) }
                    // The flag is cleared here on the worker thread, before the main-thread finish
                    // step, so a new download may start as soon as the file is in place.
                    downloading = false
                    mainHandler.post { onDownloadFinished(apkFile) }
                } catch (e: IOException) {
                    onDownloadFailed()
                }
            }
        })
    }

    /**
     * Writes the body to a temporary file beside [apkFile], updating the notification at each
     * whole percent, and renames it only once it is complete, so a broken download never leaves
     * an APK behind.
     */
    private fun saveBody(response: Response, apkFile: File) {
        // A non-2xx reply fails like a network error, so an error page is never saved as the APK.
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
        val body = response.body() ?: throw IOException("empty body")
        // contentLength is -1 when the server sends no length. Progress then stays at 0% until the
        // download ends.
        val total = body.contentLength()
        val tempFile = File(apkFile.parentFile, apkFile.name + ".tmp")
        var written = 0L
        var lastPercent = 0
        body.byteStream().use { input ->
            FileOutputStream(tempFile).use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    written += read
                    if (total > 0) {
                        // Example: 3 MB of 12 MB gives 25. The notification is rebuilt only when
                        // this whole number changes, so at most about 100 times.
                        val percent = (written * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            showProgress(percent)
                        }
                    }
                }
            }
        }
        // renameTo's behaviour with an existing target depends on the platform, so an older file
        // of the same name is removed first.
        if (apkFile.exists()) apkFile.delete()
        if (!tempFile.renameTo(apkFile)) throw IOException("rename failed")
    }

    private fun onDownloadFailed() {
        downloading = false
        // This removes the progress notification, which is ongoing and cannot be swiped away.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        toast("新版本下载失败，请稍后重试")
    }

    /**
     * Leaves a notification that installs on tap, in case the user leaves the installer, and
     * opens the installer now.
     */
    private fun onDownloadFinished(apkFile: File) {
        val installIntent = try {
            installIntent(apkFile)
        } catch (e: IllegalArgumentException) {
            // The FileProvider is not declared for this folder.
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
            toast("无法安装新版本")
            return
        }
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE exists from API 23, and API 31 and up requires a mutability flag on every
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle("新版本下载完成")
            .setContentText("点击安装")
            .setContentIntent(PendingIntent.getActivity(context, 0, installIntent, flags))
            .setAutoCancel(true)
            .build()
        // This uses the same ID as the progress notification, so it replaces it.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        // The application context has no task of its own, hence FLAG_ACTIVITY_NEW_TASK in
        // installIntent.
        context.startActivity(installIntent)
    }

    private fun installIntent(apkFile: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
        } else {
            Uri.fromFile(apkFile)
        }
        intent.setDataAndType(uri, APK_MIME_TYPE)
        return intent
    }

    private fun showProgress(percent: Int) {
        // Every update is posted under the same ID, so one notification changes in place.
        // setOnlyAlertOnce keeps the updates after the first one silent.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("正在下载新版本")
            .setContentText("$percent%")
            .setProgress(100, percent, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    private fun downloadFolder(): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.cacheDir, "download")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun toast(message: String) {
        // The toast is posted to the main thread because this is also called from OkHttp's worker
        // thread.
        mainHandler.post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }
}
