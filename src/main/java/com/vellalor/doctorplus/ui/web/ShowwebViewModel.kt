package com.vellalor.doctorplus.ui.web

import com.vellalor.doctorplus.base.BaseAndroidViewModel

/**
 * The view model of ShowwebActivity; the page makes no calls of its own, so it has no members.
 */
class ShowwebViewModel : BaseAndroidViewModel()
