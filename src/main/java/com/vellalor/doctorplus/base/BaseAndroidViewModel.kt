package com.vellalor.doctorplus.base

import androidx.lifecycle.ViewModel

/**
 * What every screen's view model extends.
 */
abstract class BaseAndroidViewModel : ViewModel()
