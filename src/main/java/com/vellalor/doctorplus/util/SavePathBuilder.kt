package com.vellalor.doctorplus.util

import com.vellalor.doctorplus.base.BaseApplication
import java.io.File

/**
 * Builds the folder where the app saves a kind of file: [folder] (with an optional [subFolder])
 * under the app's own external files folder, or under its internal files folder when external
 * storage is not available. Files there need no storage permission and go with the app.
 */
class SavePathBuilder(private val folder: String, private val subFolder: String?) {

    /**
     * The folder's absolute path ending with a separator, so a file name can be appended
     * directly; the folder is created if it does not exist yet.
     */
    fun getSavePath(): String {
        val context = BaseApplication.instance
        // getExternalFilesDir returns null when shared storage is unavailable, hence the internal
        // fallback.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        var dir = File(root, folder)
        if (!subFolder.isNullOrEmpty()) {
            dir = File(dir, subFolder)
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Example: folder "image" with no subFolder gives the files folder's path plus "/image/".
        return dir.absolutePath + File.separator
    }
}
