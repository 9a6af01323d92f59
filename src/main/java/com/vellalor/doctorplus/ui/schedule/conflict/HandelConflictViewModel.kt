package com.vellalor.doctorplus.ui.schedule.conflict

import com.vellalor.doctorplus.base.BaseAndroidViewModel

/**
 * The view model of the conflicting-orders screen: it loads nothing, the orders come with the
 * intent.
 */
class HandelConflictViewModel : BaseAndroidViewModel()
