/*
 * Empty view model for MyPatientFragment, relying wholly on BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.home.history

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class MyPatientViewModel : BaseAndroidViewModel()
