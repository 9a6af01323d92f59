/*
 * View model for the status screen with no state beyond what BaseAndroidViewModel supplies.
 */
package com.vellalor.doctorplus.ui.register.showstatus

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class ShowstatusViewModel : BaseAndroidViewModel() {
}
