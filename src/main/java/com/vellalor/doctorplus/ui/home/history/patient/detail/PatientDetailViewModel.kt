/*
 * View model for the patient detail screen that adds nothing to BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.home.history.patient.detail

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class PatientDetailViewModel:BaseAndroidViewModel()
