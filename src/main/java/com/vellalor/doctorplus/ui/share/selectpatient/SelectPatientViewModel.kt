/*
 * View model type for SelectPatientActivity, adding no members to BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.share.selectpatient

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class SelectPatientViewModel : BaseAndroidViewModel()
