/*
 * Callbacks reporting a compression's start, resulting File, or Throwable error.
 */
package com.vellalor.doctorplus.util.compress.listener

import java.io.File

interface OnCompressListener {

    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
