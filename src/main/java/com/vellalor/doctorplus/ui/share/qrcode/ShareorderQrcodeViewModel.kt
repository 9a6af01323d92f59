/*
 * Adds nothing to BaseAndroidViewModel; subscribeUi in the activity observes nothing.
 */
package com.vellalor.doctorplus.ui.share.qrcode

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class ShareorderQrcodeViewModel : BaseAndroidViewModel() {
}
