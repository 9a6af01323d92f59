/*
 * Message screen view model that adds nothing to BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.home.message

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class MessageViewModel :BaseAndroidViewModel() {
}
