/*
 * View model type for SelectStoreActivity, adding no members to BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.share.selectstore

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class SelectStoreViewModel : BaseAndroidViewModel()
