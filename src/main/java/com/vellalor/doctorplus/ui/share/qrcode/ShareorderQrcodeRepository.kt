/*
 * Adds nothing to BaseRepository; the share screen makes no data calls through it.
 */
package com.vellalor.doctorplus.ui.share.qrcode

import com.vellalor.doctorplus.base.BaseRepository

class ShareorderQrcodeRepository : BaseRepository() {
}
